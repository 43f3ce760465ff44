/*
 * Shows the homes published by ConnectionNotifier in a RecyclerView and opens detail or
 * device-search screens from it. onActivityCreated reads the "fromLoginActivity" argument,
 * connects the RecyclerView to the inner HousesAdapter and observes the homes LiveData. Each
 * emission replaces the shared houses list and then rebinds every row, because the adapter reads
 * that same list for its count and its rows. Menu taps and row taps each replace the fragment in
 * the activity's container and push that transaction on the back stack.
 */
package app.house

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dona.device.DeviceSearchFragment
import com.zentazo.dona.ui.R.id as ViewIds
import app.model.ConnectionNotifier
import app.model.Home
import com.zentazo.dona.ui.R

class HousesFragment : Fragment() {
    companion object {
        fun create() : HousesFragment {
            return HousesFragment()
        }
    }

    /**
     * Read from the arguments in onActivityCreated; onCreateOptionsMenu uses it to choose between
     * the add menu and the home manager menu.
     */
    private var fromLoginActivity = false
    /**
     * Shared with HousesAdapter. It starts empty, so the list shows zero rows until the first
     * emission arrives.
     */
    private var houses: List<Home> = ArrayList()
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: LinearLayoutManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.houses_fragment, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(if (fromLoginActivity) R.menu.menu_add else R.menu.menu_home_manager, menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing arguments bundle and a missing key both give false.
        fromLoginActivity = arguments?.getBoolean("fromLoginActivity") ?: false

        requireActivity().apply {
            setTitle(getString(R.string.houses_manager).toUpperCase())
            layoutManager = LinearLayoutManager(this).apply {
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = this
            }

            adapter = HousesAdapter().apply {
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = this
            }

            // The observer is tied to viewLifecycleOwner, so updates stop when the view is
            // destroyed. The list must be replaced before notifyDataSetChanged, because the
            // adapter reads houses while it rebinds.
            ConnectionNotifier(requireActivity()).getHouses().observe(viewLifecycleOwner, { houses ->
                this@HousesFragment.houses = houses!!
                adapter!!.notifyDataSetChanged()
            })

            // This is requested only after fromLoginActivity is set, so the menu is built from the
            // argument's value.
            setHasOptionsMenu(true)
        }
    }

    override fun onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu()
        setHasOptionsMenu(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment: Fragment
        // Only item_add and action_add navigate. Any other id returns early through the
        // superclass, so the transaction below runs for just those two ids.
        fragment = when (item.itemId) {
            R.id.item_add -> HouseDetailFragment.newInstance("")
            R.id.action_add -> DeviceSearchFragment.create()
            else -> return super.onOptionsItemSelected(item)
        }
        // addToBackStack lets Back return to this list after the replacement.
        requireFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class HousesAdapter: RecyclerView.Adapter<HousesAdapter.HouseViewHolder>(), View.OnClickListener {
        override fun getItemCount(): Int {
            return houses.size
        }

        override fun onBindViewHolder(holder: HouseViewHolder, position: Int) {
            bindHolder(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HouseViewHolder {
            return HouseViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.rowview_device_type, parent, false))
        }

        override fun onClick(v: View) {
            // The position comes from the row tag written in bindHolder. Each bind rewrites it, so
            // a recycled row maps to its current index.
            val adapterPosition = v.tag as Int
            val fragment = HouseDetailFragment.newInstance("").apply {
                home = houses[adapterPosition]
            }
            requireFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit()
        }

        /**
         * Fills one row: the name as the title, a subtitle built from localIp and dns, a hidden
         * icon, and the position stored as the tag for onClick.
         */
        fun bindHolder(holder: HouseViewHolder, i: Int) {
            val rowView = holder.v

            rowView.findViewById<TextView>(ViewIds.titleText).text = houses[i].name

            var subtitle1 = houses[i].localIp
            val subtitle2 = houses[i].dns

            // Shows the local IP and the DNS name, whichever of them are set
            rowView.findViewById<TextView>(ViewIds.subtitleText).text = when {
                !subtitle1.isNullOrBlank() && (!subtitle2.isNullOrBlank()) -> "$subtitle1  |  $subtitle2"
                subtitle1.isNullOrBlank() -> if (subtitle2.isNullOrBlank()) "" else subtitle2
                else -> subtitle1
            }
            // INVISIBLE keeps the icon's space in the row layout, which GONE would not.
            rowView.findViewById<ImageView>(ViewIds.iconImage).visibility = View.INVISIBLE

            rowView.tag = i
            rowView.isClickable = true
            // The adapter itself is the click listener for every row, and it is attached again on
            // each bind.
            rowView.setOnClickListener(this)
        }

        inner class HouseViewHolder(val v: View) : RecyclerView.ViewHolder(v)
    }
}
