/*
 * Shows a list of rooms in a RecyclerView, where each row gives a room's name and how many of the
 * view model's devices belong to it. Tapping a row opens a DevicesFragment that holds only that
 * room's devices. Setup runs in onActivityCreated: it wires the layout manager and adapter,
 * refreshes the adapter whenever the device groups change, and loads rooms with DeviceListLoader
 * from the IP stored under "successfulIp" in "login_prefs". Rows read both the room list and the
 * view model's devices, so an update to either redraws the whole list. Views fetched through
 * findCachedView stay in a map until onDestroyView empties it.
 */
package app.devices2

import android.annotation.SuppressLint
import android.content.Context.MODE_PRIVATE
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentazo.dona.ui.R.id as ViewIds
import app.model.DeviceListLoader
import app.model.Division
import com.zentazo.dona.ui.R
import java.util.Locale

@SuppressLint("RestrictedApi", "NotifyDataSetChanged")
class RoomsFragment : Fragment() {
    private lateinit var viewModel: DeviceGroupsViewModel

    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Stays null until onActivityCreated assigns it, and the observers and onClick dereference it
     * with !!, so they rely on that setup having run first.
     */
    private var adapter: RecyclerView.Adapter<DeviceTypeAdapter.DeviceTypeViewHolder>? = null

    /**
     * The adapter reads this for its item count, for binding and for clicks, and it starts empty,
     * so the list shows no rows until the loader delivers.
     */
    private var rooms: List<Division> = emptyList()

    companion object {
        fun newInstance() = RoomsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.device_types_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireActivity().setTitle(getString(R.string.rooms).uppercase(Locale.getDefault()))

        layoutManager = LinearLayoutManager(activity)
        (findCachedView(ViewIds.recyclerView) as RecyclerView).layoutManager = layoutManager

        adapter = DeviceTypeAdapter()
        (findCachedView(ViewIds.recyclerView) as RecyclerView).itemAnimator = DefaultItemAnimator()
        (findCachedView(ViewIds.recyclerView) as RecyclerView).adapter = adapter

        viewModel = ViewModelProvider(this).get(DeviceGroupsViewModel::class.java)
        // Each row's count comes from the view model's devices, so a change there rebinds every
        // row even when the room list is unchanged.
        viewModel.observeDeviceGroups(requireActivity()).observe(viewLifecycleOwner) { adapter!!.notifyDataSetChanged() }

        val ip = context?.getSharedPreferences("login_prefs", MODE_PRIVATE)?.getString("successfulIp", null)
        // With no stored IP no rooms are loaded and the list stays empty.
        if (ip != null)
            DeviceListLoader(requireContext()).load(ip).observe(viewLifecycleOwner) {
                updateRooms(it!!)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    private fun updateRooms(rooms: List<Division>) {
        this.rooms = rooms
        adapter!!.notifyDataSetChanged()
    }

    inner class DeviceTypeAdapter : RecyclerView.Adapter<DeviceTypeAdapter.DeviceTypeViewHolder>(),
        View.OnClickListener {

        inner class DeviceTypeViewHolder(convertView: View) :
            RecyclerView.ViewHolder(convertView) {
            val titleView = convertView.findViewById<TextView>(R.id.textViewTitle)!!
            val detailView = convertView.findViewById<TextView>(R.id.textViewDetail)!!
            val iconView = convertView.findViewById<ImageView>(R.id.imageViewIcon)!!
        }

        override fun getItemCount(): Int {
            return rooms.size
        }

        override fun onBindViewHolder(holder: DeviceTypeViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceTypeViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rowview_device_type, parent, false)
            with(view) {
                isClickable = true
                setOnClickListener(this@DeviceTypeAdapter)
            }
            return DeviceTypeViewHolder(view)
        }

        override fun onClick(view: View?) {
            // The row's layout position is its index in rooms.
            val itemPosition = (findCachedView(ViewIds.recyclerView) as RecyclerView).getChildLayoutPosition(view!!)
            val room = rooms[itemPosition]

            // Opens the list of devices that belong to the clicked entry
            val fragment = DevicesFragment.createInstance()
            // Uses the same filter as bind, so the opened list holds exactly the devices counted
            // in that row's detail text.
            fragment.devices = viewModel.getDevices().filter { it.room == room.id }
            fragment.hasCustomTitle = true
            fragment.customTitle = room.name
            fragmentManager!!.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
        }

        fun DeviceTypeViewHolder.bind(position: Int) {
            val room = rooms[position]
            titleView.text = room.name
            val count = viewModel.getDevices().filter { it.room == room.id }.size
            // Uses the singular label only for exactly one device: 1 gives "1" plus the device
            // string, while 0 or 3 use the plural string.
            detailView.text = if (count == 1) {
                "$count ${getString(R.string.device)}"
            } else {
                "$count ${getString(R.string.devices)}"
            }
            iconView.visibility = View.INVISIBLE
        }
    }

    /**
     * Called from onDestroyView so that a recreated view is not served views cached from the old
     * one.
     */
    fun clearViews() {
        views.clear()
    }

    /**
     * Saves all views we have accessed through findCachedView() into a Map.
     */
    private val views: MutableMap<Int, View?> = mutableMapOf()

    /**
     * Returns the cached view if there is one; otherwise it searches the fragment's current view
     * and caches only a non-null result, so a failed lookup is tried again on the next call.
     */
    fun findCachedView(id: Int): View? = views[id] ?: view?.findViewById<View>(id)?.apply {
        views[id] = this
    }
}
