/*
 * Lists the alarm systems supplied by AlarmsViewModel and opens a detail screen for the one
 * tapped. onActivityCreated needs the layout from onCreateView already inflated, because it finds
 * the recycler view through requireView. It attaches the layout manager, animator and adapter
 * before subscribing to the view model. Each emitted list replaces items, which the inner adapter
 * reads directly.
 */
package alarmdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentazo.dona.ui.R
import com.zentazo.dona.ui.R.id as ViewIds
import app.devices.AlarmSystem

class AlarmsFragment : Fragment() {
    private lateinit var adapter: AlarmAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var viewModel: AlarmsViewModel
    /**
     * Starts empty, so getItemCount is 0 until the first emission, and only updateItems replaces
     * it.
     */
    var items: MutableList<AlarmSystem> = ArrayList()
        private set

    companion object {
        fun create(): AlarmsFragment {
            return AlarmsFragment()
        }
    }

    /**
     * Swaps the whole list instead of diffing, so notifyDataSetChanged rebinds every visible row.
     */
    private fun updateItems(alarms: MutableList<AlarmSystem>) {
        items = alarms
        adapter.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var actionBar = activity?.getActionBar()
        actionBar?.setTitle(getString(R.string.alarms))

        layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager

        adapter = AlarmAdapter()
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        viewModel = ViewModelProviders.of(this).get<AlarmsViewModel>(AlarmsViewModel::class.java)
        // Delivery is tied to the view's lifecycle, and a null list would throw at the !! in the
        // observer.
        viewModel.getAlarms(requireActivity())
                .observe(viewLifecycleOwner, Observer { alarms -> updateItems(alarms!!) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.alarms_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class AlarmAdapter : RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder>(), View.OnClickListener {

        inner class AlarmViewHolder : RecyclerView.ViewHolder {
            val view: View

            constructor(itemView: View) : super(itemView) {
                view = itemView
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_type, parent, false)
            return AlarmViewHolder(view)
        }

        override fun onBindViewHolder(holder: AlarmViewHolder, position: Int) {
            bindItem(holder, position)
        }

        fun bindItem(holder: AlarmViewHolder, position: Int) {
            val v = holder.view
            // status is forced non-null, and a value of 0 shows the disarmed text while any other
            // value, such as 1 or 2, shows armed.
            val state = items[position].status!!
            v.findViewById<TextView>(ViewIds.nameText).text = items[position].name
            v.findViewById<TextView>(ViewIds.stateText).text = getString(if (state == 0) R.string.disarmed else R.string.armed)
            v.findViewById<ImageView>(ViewIds.iconImage).visibility = View.INVISIBLE
            // The adapter position goes in the tag so the one shared click listener can tell which
            // row was tapped.
            v.tag = position
            v.isClickable = true
            v.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val position: Int = view.tag as Int
            val fragment: AlarmDetailFragment = AlarmDetailFragment.Factory.create()
            // The detail screen receives the AlarmSystem itself, replaces whatever is in the
            // container, and Back returns to this list.
            fragment.alarm = items[position]
            fragmentManager!!.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
        }
    }
}
