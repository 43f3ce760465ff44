/*
 * Shows the device groups from DeviceGroupsViewModel as rows in a RecyclerView, and tapping a row
 * opens a DevicesFragment with the view model's devices filtered to that group's type and subtype.
 * onActivityCreated sets the title, wires the layout manager and adapter, and then starts
 * observing. Each emission replaces `devices` and rebinds every row. The inner adapter reads the
 * fragment's `devices` list directly, so the list and the adapter share state and must be changed
 * together.
 */
package app.devices2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DefaultItemAnimator
import com.zentazo.dona.ui.R.id as ViewIds
import app.util.AppUtils
import com.zentazo.dona.ui.R
import java.util.Locale

class DeviceTypesFragment : Fragment() {

    /**
     * Replaced as a whole on each emission; the adapter indexes into it, so each replacement must
     * be followed by a notify call.
     */
    var devices: List<DeviceGroup> = mutableListOf()
        private set

    private var layoutManager: LinearLayoutManager? = null

    private var adapter: RecyclerView.Adapter<*>? = null

    private lateinit var viewModel: DeviceGroupsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.device_types_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = requireActivity()
        activity.title = getString(R.string.devices).uppercase(Locale.getDefault())

        layoutManager = LinearLayoutManager(activity)
        // view!! relies on onCreateView having returned the inflated layout before
        // onActivityCreated runs.
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        adapter = DeviceTypeAdapter()
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        viewModel = ViewModelProviders.of(this).get(DeviceGroupsViewModel::class.java)
        // Observing with viewLifecycleOwner ties updates to the view's lifecycle rather than the
        // fragment's.
        viewModel.observeDeviceGroups(activity).observe(viewLifecycleOwner, ::updateDevices)
    }

    data class DeviceGroup(
        val type: String,
        val subtype: Int,
        val name: String,
        val deviceCount: Int
    )

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateDevices(list: List<DeviceGroup>?) {
        // A null list throws here; otherwise the full data-set refresh rebinds every visible row.
        devices = list!!
        adapter!!.notifyDataSetChanged()
    }

    inner class DeviceTypeAdapter : RecyclerView.Adapter<DeviceTypeAdapter.DeviceTypeViewHolder>(), View.OnClickListener {

        override fun onBindViewHolder(holder: DeviceTypeViewHolder, position: Int) {
            holder.titleView.text = devices[position].name
            // Only a count of exactly 1 takes the singular string: 1 gives "1 " plus the device
            // string, while 0 or 3 take the devices string.
            holder.detailView.text = "${devices[position].deviceCount} ${getString(if (devices[position].deviceCount == 1) R.string.device else R.string.devices)}"
            // type is held as a String and parsed to Int here, so a non-numeric type throws
            // NumberFormatException.
            holder.iconView.setImageResource(AppUtils.getIconRes(devices[position].type.toInt(), devices[position].subtype))
        }

        override fun getItemCount(): Int {
            return devices.size
        }

        // Opens the devices of the clicked group, matched by type and subtype.
        override fun onClick(v: View?) {
            val recyclerView = view!!.findViewById<RecyclerView>(ViewIds.recyclerView)
            val position = recyclerView.getChildLayoutPosition(v!!)
            // NO_POSITION comes back when the view has no current layout position; returning early
            // avoids indexing devices with -1.
            if (position == RecyclerView.NO_POSITION) return
            val group = devices[position]
            val fragment = DevicesFragment.createInstance()
            // This local shadows the fragment's `devices`; it filters the view model's device
            // list, not the group list.
            val devices = viewModel.devices.filter { it.type == group.type && it.subtype == group.subtype }
            fragment.devices = devices
            fragment.defaultTitle = group.name
            // Adding to the back stack lets Back return to this group list.
            fragmentManager!!.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceTypeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_type, parent, false)
            view.isClickable = true
            // The adapter itself is the one listener for every row; onClick finds the row from the
            // clicked view's position.
            view.setOnClickListener(this)
            return DeviceTypeViewHolder(view)
        }

        inner class DeviceTypeViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
            /**
             * The three child views are looked up once per inflated row and reused on every bind.
             */
            val titleView: TextView = convertView.findViewById(R.id.textViewTitle)
            val detailView: TextView = convertView.findViewById(R.id.textViewDetail)
            val iconView: ImageView = convertView.findViewById(R.id.imageViewIcon)
        }

    }

    companion object {
        fun newInstance(): DeviceTypesFragment {
            return DeviceTypesFragment()
        }
    }
}
