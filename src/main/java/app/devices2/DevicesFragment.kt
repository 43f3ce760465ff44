/*
 * Shows a list of devices grouped under section headers, and turns taps, long presses and slider
 * releases into JSON action commands sent through SocketService. Rows come from the public devices
 * list. In favorites mode that list is built in three steps: all devices load from
 * DeviceViewModel, then the favorites load from DeviceClient, then only devices with a matching id
 * are kept, sorted by room. Socket event and value listeners registered in onActivityCreated
 * change the matching device objects in place and post notifyDataSetChanged to the main thread;
 * onDestroyView unregisters them. The inner adapter picks a row layout and a binding branch from
 * each device's numeric type code.
 */
package app.devices2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import app.devices.DimmerDevice
import app.devices.OutputDevice
import app.devices.ShutterDevice
import app.devices.SwitchDevice
import app.model.ConnectionNotifier
import app.model.Device
import app.model.DeviceClient
import app.model.DeviceListLoader
import app.model.DeviceType
import app.model.Division
import app.model.FavoriteDevice
import app.network.SocketService
import app.util.AppUtils
import com.zentazo.dona.ui.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import sensors.MeterSensor
import sensors.RangeSensor
import sensors.StatusSensor

/**
 * Configured through its public fields before it is attached. onActivityCreated reads the title
 * fields and the two flags once. The adapter also reads hasCustomTitle on every bind and
 * favoritesOnly on every long press, so later changes to those two still affect row headers and
 * long-press behaviour.
 */
class DevicesFragment: Fragment() {
    /**
     * When true, the title comes from customTitle, and headers group rows by status text and by
     * type and subtype instead of by room. It also takes precedence over favoritesOnly in
     * onActivityCreated, so the favorites loading path is skipped when both are set.
     */
    var hasCustomTitle: Boolean = false
    /**
     * Upper-cased and used as the activity title only when neither hasCustomTitle nor
     * favoritesOnly is set; a null value leaves the current title unchanged.
     */
    var defaultTitle: String? = null
    /**
     * Used only when hasCustomTitle is true; null leaves the activity title as it was, because the
     * let block is skipped.
     */
    var customTitle: String? = null
    /**
     * Selects the favorites flow: rows are loaded through DeviceViewModel and DeviceClient, and a
     * long press offers removal instead of adding. It has no loading effect when hasCustomTitle is
     * also true.
     */
    var favoritesOnly = false

    /**
     * Initialized only in the favoritesOnly branch of onActivityCreated. Because it is lateinit,
     * reading it on any other path throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: DeviceViewModel

    /**
     * Null until onActivityCreated. The safe-call notifies elsewhere turn data callbacks that
     * arrive earlier into a no-op rather than a crash.
     */
    private var adapter: RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>? = null
    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onActivityCreated gives
     * it a layout manager and an adapter.
     */
    private lateinit var recyclerView: RecyclerView
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Made visible at the start of the favorites flow, then toggled by onFavoritesLoaded depending
     * on whether any favorite device matched.
     */
    private lateinit var emptyListLayout: LinearLayout
    private lateinit var noItemsText: TextView

    /**
     * Room divisions from DeviceListLoader. A header's label is found by matching a Division id
     * against the device's room. The list is empty until loaded, so headers show no name before
     * then.
     */
    private var groups: List<Division> = ArrayList()
    /**
     * The list the adapter renders; its order defines the row positions stored in view tags. It is
     * public, so a host can assign it. onFavoritesLoaded replaces it and onGroupsLoaded re-sorts
     * it. Any reassignment needs a notifyDataSetChanged so that rows and tags match the new order.
     */
    var devices: List<Device> = ArrayList()
    /**
     * Last favorites received; kept for the filter in onFavoritesLoaded.
     */
    private var favorites: List<FavoriteDevice> = ArrayList()
    /**
     * Every device from the view model; onFavoritesLoaded narrows it to the favorite ids to form
     * devices.
     */
    private var allDevices: List<Device> = ArrayList()
    /**
     * Kept in a field so onDestroyView can remove the same lambda instance. Lambdas compare by
     * identity, so a newly built lambda would not match the registered one.
     */
    private var eventListener: ((String, JSONObject, Int) -> Unit)? = null
    /**
     * Receives a device id and a numeric reading; held for later removal in the same way as
     * eventListener.
     */
    private var valueListener: ((Int, Double) -> Unit)? = null

    companion object {
        /**
         * Returns an unconfigured instance; callers set the public fields on it before adding it.
         * Those fields are plain properties, not fragment arguments, so they are not restored when
         * the system recreates the fragment with its no-argument constructor.
         */
        fun createInstance() = DevicesFragment()
    }

    /**
     * Wires up the list, sets the title according to the mode, starts the room and favorites
     * loads, and registers the socket listeners. It relies on onCreateView having already assigned
     * recyclerView, emptyListLayout and noItemsText.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A vertical LinearLayoutManager. The adapter below reads the shared devices field, so no
        // data is passed to it at construction.
        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        adapter = DeviceAdapter()
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = DefaultItemAnimator()

        // The order of the checks matters: hasCustomTitle wins, so a fragment with both flags set
        // never loads favorites. toUpperCase uses the default locale.
        if (hasCustomTitle) {
            customTitle?.let { requireActivity().setTitle(it.toUpperCase()) }
        } else if (favoritesOnly) {
            requireActivity().setTitle(getString(R.string.favorites).toUpperCase())
            // Shown before any data arrives; onFavoritesLoaded hides it once at least one favorite
            // matches.
            emptyListLayout.visibility = View.VISIBLE
            // The view model is scoped to this fragment, so it survives configuration changes
            // together with the fragment.
            viewModel = ViewModelProvider(this).get(DeviceViewModel::class.java)
            // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. Each
            // emission restarts the favorites fetch in onAllDevicesLoaded.
            viewModel.getLiveDevices(requireActivity()).observe(viewLifecycleOwner, { onAllDevicesLoaded(it) })
        } else {
            defaultTitle?.let { requireActivity().setTitle(it.toUpperCase()) }
        }

        // Reads the server address saved under successfulIp in the login_prefs file (mode 0 is
        // private). With no saved address the room groups never load, and headers in room mode
        // show empty labels.
        context?.getSharedPreferences("login_prefs", 0)?.getString("successfulIp", null)?.let { ip ->
            DeviceListLoader(requireContext()).load(ip).observe(viewLifecycleOwner, { onGroupsLoaded(it) })
        }

        // doAsync runs this block on a background executor. The block only builds and registers
        // the two listeners. The listeners themselves run whenever SocketService invokes them, and
        // each one switches back to the main thread with uiThread to refresh the adapter.
        doAsync {
            // Handles a JSON event for the device whose id equals idx; the first string argument
            // is ignored. Fields are read with getString and then toInt, so a missing key throws
            // JSONException and a non-numeric value throws NumberFormatException. Example: for a
            // ShutterDevice with id 7, idx 7 with {"#percentage":"40"} sets its percentage to 40.
            eventListener = { _, json, idx ->
                devices.forEach {
                    // Every device with a matching id is updated, not just the first, because
                    // forEach never stops early.
                    if (idx == it.id) {
                        // when runs only the first matching is-branch, so if a device class
                        // satisfied two checks, the earlier branch would decide which key is read.
                        when (it) {
                            is SwitchDevice -> it.status = json.getString("#status").toInt()
                            is OutputDevice -> it.status = json.getString("#status").toInt()
                            is ShutterDevice -> it.percentage = json.getString("#percentage").toInt()
                            is DimmerDevice -> it.percentage = json.getString("#percentage").toInt()
                            is StatusSensor -> it.status = json.getString("#event").toInt()
                        }
                    }
                }
                uiThread {
                    // Refreshes every row because the changed position is not tracked; rebinding
                    // reads the mutated objects.
                    adapter?.notifyDataSetChanged()
                }
            }
            // Added to SocketService's shared event listener collection, where it stays until
            // onDestroyView removes it.
            SocketService.getEventListeners().add(eventListener!!)

            // Handles a numeric reading for the device whose id equals idx. MeterSensor and
            // RangeSensor keep the Double as it is; status and percentage fields take
            // value.toInt(), which truncates toward zero, so 42.9 becomes 42 and -0.5 becomes 0.
            valueListener = { idx, value ->
                devices.forEach {
                    if (idx == it.id) {
                        // Unlike the event listener, this one also covers MeterSensor and
                        // RangeSensor, the two types whose rows show a formatted number.
                        when (it) {
                            is MeterSensor -> it.value = value
                            is RangeSensor -> it.value = value
                            is ShutterDevice -> it.percentage = value.toInt()
                            is StatusSensor -> it.status = value.toInt()
                            is SwitchDevice -> it.status = value.toInt()
                            is DimmerDevice -> it.percentage = value.toInt()
                            is OutputDevice -> it.status = value.toInt()
                        }
                    }
                }
                uiThread {
                    // Same whole-list refresh as for events. It is needed because row bindings
                    // read value, status and percentage only at bind time.
                    adapter?.notifyDataSetChanged()
                }
            }
            // Registered after eventListener in the same background block, so both stay registered
            // for the same span.
            SocketService.getValueListeners().add(valueListener!!)
        }
    }

    /**
     * Unregisters both listeners so socket traffic no longer changes devices or notifies an
     * adapter whose view is gone. Removal matches the stored instances.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        SocketService.getEventListeners().remove(eventListener)
        SocketService.getValueListeners().remove(valueListener)
    }

    /**
     * Inflates devices_fragment without attaching it to container, since the fragment manager
     * attaches it, and caches the three views used later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.devices_fragment, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        emptyListLayout = view.findViewById(R.id.linearLayoutEmptyList)
        noItemsText = view.findViewById(R.id.textViewNoItems)
        return view
    }

    /**
     * Stores the divisions and re-sorts the current rows by room so that devices in the same room
     * sit next to each other, which the header logic relies on. A null emission is ignored.
     */
    private fun onGroupsLoaded(groups: List<Division>?) {
        groups?.let {
            this.groups = it
            // compareValues puts null rooms before any non-null room, and sortedWith is stable.
            // Example: devices A, B, C, D with rooms 3, 1, null, 1 become C, B, D, A.
            devices = devices.sortedWith(Comparator { o1, o2 ->
                compareValues(o1.room, o2.room)
            })
            // Rebinds every row, so headers pick up both the new order and the room names now
            // available in groups.
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Keeps the full device list and, if a server address is saved, fetches the favorites for that
     * address; filtering waits until onFavoritesLoaded. With no saved address, devices stays as it
     * was.
     */
    private fun onAllDevicesLoaded(allDevices: List<Device>?) {
        allDevices?.let {
            this.allDevices = it
            val ip = context?.getSharedPreferences("login_prefs", 0)?.getString("successfulIp", null)
            if (ip != null) {
                // A new DeviceClient and observer are created on each call, and all of them are
                // tied to the view lifecycle.
                DeviceClient(requireContext()).getFavorites(ip).observe(viewLifecycleOwner, { onFavoritesLoaded(it) })
            }
        }
    }

    /**
     * Builds the favorites view: it keeps each device whose id equals some favorite's deviceId,
     * sorts by room, sets the empty state and refreshes. Example: allDevices with ids 1, 2 and 3
     * and favorites for 3 and 1 give devices 1 and 3, ordered by their rooms.
     */
    private fun onFavoritesLoaded(favorites: List<FavoriteDevice>?) {
        favorites?.let {
            this.favorites = it
            // Each device is checked once, so it appears once even if several favorites share its
            // deviceId. The cost is one comparison for each pair of device and favorite.
            val filtered = this.allDevices.filter { d -> this.favorites.any { d.id == it.deviceId } }
            devices = filtered.sortedWith(Comparator { o1, o2 ->
                compareValues(o1.room, o2.room)
            })
            // The empty state also sets the hint text that tells the user how to add devices.
            if (devices.isEmpty()) {
                emptyListLayout.visibility = View.VISIBLE
                noItemsText.text = getString(R.string.to_add_devices_message)
            } else {
                // GONE removes the empty-state view from the layout, so the list takes its space.
                emptyListLayout.visibility = View.GONE
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Sets a switch state by sending verb action and subject binaryOut, with options holding the
     * device JSON and the action. Nothing is sent when the fragment has no context. Any error in
     * the send callback logs the user out, and the result is ignored.
     */
    fun sendBinaryOutAction(binaryOut: SwitchDevice, action: Int) {
        var o = JSONObject()
        o.put("object", binaryOut.toJson())
        o.put("action", action)
        var c = JSONObject()
        c.put("verb", "action")
        c.put("subject", "binaryOut")
        // Only the nested options object carries the device; the outer object holds just verb,
        // subject and options.
        c.put("options", o)

        // context is null once the fragment is detached; in that case nothing is sent and no error
        // is reported.
        context?.let {
            // sendWithReconnect takes the context and the command and calls back with a result and
            // an error; only the error is checked here.
            SocketService.Companion!!.sendWithReconnect(it, c) { res, e ->
                if (e != null) {
                    AppUtils.logout(requireActivity().applicationContext, requireActivity())
                }
            }
        }
    }

    /**
     * Same command shape with subject dimmer plus a percentage. It serves both the on and off
     * buttons (action 2 with 100 or 0) and slider releases.
     */
    fun sendDimmerAction(dimmer: DimmerDevice, action: Int, percentage: Int) {
        var o = JSONObject()
        o.put("object", dimmer.toJson())
        o.put("action", action)
        // percentage is sent as given; the adapter passes 0, 100 or the slider progress.
        o.put("percentage", percentage)
        var c = JSONObject()
        c.put("verb", "action")
        c.put("subject", "dimmer")
        c.put("options", o)

        context?.let { it ->
            SocketService.Companion!!.sendWithReconnect(it, c) { res, e ->
                if (e != null) {
                    // An error triggers AppUtils.logout with both the application context and the
                    // activity.
                    AppUtils.logout(requireActivity().applicationContext, requireActivity())
                }
            }
        }
    }

    /**
     * Sends subject pulse for OutputDevice rows; onClick always passes action 0.
     */
    fun sendPulseAction(pulse: OutputDevice, action: Int) {
        var o = JSONObject()
        o.put("object", pulse.toJson())
        o.put("action", action)
        var c = JSONObject()
        c.put("verb", "action")
        c.put("subject", "pulse")
        c.put("options", o)

        context?.let {
            SocketService.Companion!!.sendWithReconnect(it, c) { res, e ->
                if (e != null) {
                    AppUtils.logout(requireActivity().applicationContext, requireActivity())
                }
            }
        }
    }

    /**
     * Sends subject shutter with an action and no percentage; onClick uses action 0 for one button
     * and action 1 for the other.
     */
    fun sendShutterAction(shutter: ShutterDevice, action: Int) {
        var o = JSONObject()
        o.put("object", shutter.toJson())
        o.put("action", action)
        var c = JSONObject()
        c.put("verb", "action")
        c.put("subject", "shutter")
        c.put("options", o)

        context?.let { it ->
            SocketService.Companion!!.sendWithReconnect(it, c) { res, e ->
                if (e != null) {
                    AppUtils.logout(requireActivity().applicationContext, requireActivity())
                }
            }
        }
    }

    /**
     * Positions a shutter. It uses the same subject as sendShutterAction but adds a percentage,
     * and it is called with action 2 when the slider is released.
     */
    fun sendShutterPosition(shutter: ShutterDevice, action: Int, percentage: Int) {
        var o = JSONObject()
        o.put("object", shutter.toJson())
        o.put("action", action)
        o.put("percentage", percentage)
        var c = JSONObject()
        c.put("verb", "action")
        c.put("subject", "shutter")
        c.put("options", o)

        context?.let { it ->
            SocketService.Companion!!.sendWithReconnect(it, c) { res, e ->
                if (e != null) {
                    AppUtils.logout(requireActivity().applicationContext, requireActivity())
                }
            }
        }
    }

    /**
     * Renders devices, choosing the layout and the binding by type code. It acts as the click,
     * long-click and seek-bar listener for every row, so each handler finds its row from the Int
     * tag set during binding.
     */
    inner class DeviceAdapter: RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>(), View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {
        /**
         * Holds only the row view; the bindings call findViewById on every bind instead of caching
         * child views.
         */
        inner class DeviceViewHolder(v: View): RecyclerView.ViewHolder(v) {
            val view: View = v
        }

        /**
         * Shutter and Dimmer use the two-line shutter layout with a slider and two buttons; every
         * other code, including unknown ones, gets the input layout. viewType is the parsed code
         * from getItemViewType.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            var view: View
            var type = DeviceType.Companion!!.fromCode(viewType)

            when (type) {
                // The input-layout types are listed one by one although they share a layout. Their
                // distinct view types still keep their holders in separate recycling pools.
                DeviceType.BinaryIn -> {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_input, parent, false)
                }
                DeviceType.Counter -> {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_input, parent, false)
                }
                DeviceType.Analog -> {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_input, parent, false)
                }
                DeviceType.Pulse -> {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_input, parent, false)
                }
                DeviceType.OneWayInterruptor -> {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_input, parent, false)
                }
                DeviceType.ThreeWayInterruptor -> {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_input, parent, false)
                }
                DeviceType.BinaryOut -> {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_input, parent, false)
                }
                DeviceType.Shutter -> {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_shutter, parent, false)
                }
                DeviceType.Dimmer -> {
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_shutter, parent, false)
                }
                else -> {
                    // Unknown codes fall back to the input layout and are bound by the else branch
                    // of bindDeviceRow.
                    view = LayoutInflater.from(parent.context).inflate(R.layout.rowview_device_input, parent, false)
                }
            }

            return DeviceViewHolder(view)
        }

        /**
         * Delegates to bindDeviceRow, which reads itemViewType again to pick the same branch the
         * layout was chosen for.
         */
        override fun onBindViewHolder(viewholder: DeviceViewHolder, position: Int) {
            bindDeviceRow(viewholder, position)
        }

        /**
         * Reads devices live, so the count follows whatever list the field points to when
         * RecyclerView asks.
         */
        override fun getItemCount(): Int {
            return devices.size
        }

        /**
         * type is a string, and Integer.parseInt needs a decimal integer, throwing
         * NumberFormatException otherwise. The same code feeds DeviceType.fromCode in both
         * onCreateViewHolder and bindDeviceRow.
         */
        override fun getItemViewType(position: Int): Int {
            return Integer.parseInt(devices.get(position).type)
        }

        /**
         * Called for the state buttons, whose tags hold the row position. The button id chooses
         * the command, and the device class chooses which send method runs.
         */
        override fun onClick(view: View) {
            // The tag was set as an Int during binding; a view without one would fail this cast.
            val pos = view.tag as Int
            // Indexes into the current devices. If the list was replaced without a rebind, the
            // position may refer to a different device.
            val device = devices[pos]

            when (view.id) {
                R.id.imageButtonState -> {
                    if (device is SwitchDevice) {
                        // Toggle: a positive status sends 0, and zero or below sends 1. Example:
                        // status 2 sends 0 and status 0 sends 1. The button look changes only when
                        // a later socket update sets status and the list is refreshed.
                        var state = if ((device.status!! > 0)) 0 else 1
                        sendBinaryOutAction(device, state)
                    }

                    if (device is OutputDevice) {
                        // Output rows (pulse and both interruptor types) always send action 0,
                        // whatever their current status.
                        sendPulseAction(device, 0)
                    }
                }
                // For a shutter this button sends action 0, and for a dimmer action 2 at 100
                // percent. The other button sends shutter action 1, or dimmer action 2 at 0
                // percent.
                R.id.imageButtonState2Shutter -> {
                    if (device is ShutterDevice) {
                        sendShutterAction(device, 0)
                    }
                    if (device is DimmerDevice) {
                        sendDimmerAction(device, 2, 100)
                    }
                }
                R.id.imageButtonStateShutter -> {
                    if (device is ShutterDevice) {
                        sendShutterAction(device, 1)
                    }
                    if (device is DimmerDevice) {
                        sendDimmerAction(device, 2, 0)
                    }
                }
            }
        }

        /**
         * Gives feedback first (vibration and the connection notice), then handles favorites. The
         * position comes from the tag set on the row view during binding.
         */
        override fun onLongClick(view: View): Boolean {
            // context!! assumes the fragment is still attached when the gesture arrives.
            AppUtils.vibrate(context!!)
            ConnectionNotifier(context!!).notifyUser()

            val pos = view.tag as Int
            val device = devices[pos]

            // May be null, in which case no favorite lookup runs.
            val ip = context?.getSharedPreferences("login_prefs", 0)?.getString("successfulIp", null)

            // In favorites mode a long press offers removal. Otherwise it first checks whether the
            // device is already a favorite, then offers to add it.
            if (favoritesOnly) {
                val builder = AlertDialog.Builder(activity!!)
                builder.setTitle(getString(R.string.remove_this_device))
                // The yes handler runs both the lookup by device id and address and the delete on
                // a background thread. This method does not touch devices or the adapter.
                builder.setPositiveButton(getString(R.string.yes), { di, _ -> doAsync {
                    var favorite: FavoriteDevice? = null
                    ip?.let { favorite = DeviceClient(context!!).getFavorite(device.id!!, it) }
                    DeviceClient(context!!).delete(favorite!!)
                } })
                // No cancels the dialog without changing anything.
                builder.setNegativeButton(getString(R.string.no), { di, _ -> di.cancel() })
                builder.show()
            } else {
                // The lookup runs off the main thread; the dialog or toast is shown from uiThread,
                // because dialogs need the main thread.
                doAsync {
                    var fav: FavoriteDevice? = null
                    // fav stays null when no address is saved, and the UI step then treats the
                    // device as not yet a favorite.
                    ip?.let { fav = DeviceClient(context!!).getFavorite(device.id!!, it) }
                    uiThread {
                        if (fav == null) {
                            var builder = AlertDialog.Builder(activity!!)
                            builder.setTitle(getString(R.string.add_this_device))
                            // The new favorite takes the current time in milliseconds as its first
                            // argument, then the device id, the saved address (possibly null) and
                            // 1.
                            builder.setPositiveButton(getString(R.string.yes), { di, _ -> DeviceClient(context!!).add(FavoriteDevice(System.currentTimeMillis(), device.id, ip, 1)) })
                            builder.setNegativeButton(getString(R.string.no), { di, _ -> di.cancel() })
                            builder.show()
                        } else {
                            // An existing favorite was found for this id and address, so only a
                            // long toast is shown.
                            Toast.makeText(context, getString(R.string.already_added), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }

            // Returning true consumes the long press, so the view does not also treat it as a
            // click.
            return true
        }

        /**
         * Progress changes are ignored, including the ones binding makes in code, so moving the
         * slider sends nothing until it is released.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        /**
         * Sends one command per drag, on release. Example: a dimmer slider released at 65 sends
         * action 2 with percentage 65; a shutter sends the same values through
         * sendShutterPosition.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // The slider's tag holds the row position from the last bind.
            val pos = seekBar.tag as Int
            val device = devices[pos]

            if (device is ShutterDevice) {
                sendShutterPosition(device, 2, seekBar.progress)
            }
            if (device is DimmerDevice) {
                sendDimmerAction(device, 2, seekBar.progress)
            }
        }

        // Each row shows a section header when it starts a new room
        // (or, with a custom title, a new device kind), with the count of its devices.
        private fun bindDeviceRow(viewholder: DeviceViewHolder, position: Int) {
            // DeviceType comes from the holder's view type, so the branch always matches the
            // layout inflated for it. RecyclerView reuses a holder only for the same view type, so
            // each branch sees only views of its own kind.
            var type = DeviceType.Companion!!.fromCode(viewholder.itemViewType)

            when (type) {
                DeviceType.BinaryIn -> {
                    // Every branch sets the long-click listener and the row tag on each bind; a
                    // recycled holder would otherwise keep the position of the row it showed
                    // earlier.
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        it.tag = position

                        // Room mode: headers are keyed by the room field and named from groups.
                        if (!hasCustomTitle) {

                            // findLast returns the last division with this id, or null; a null
                            // name leaves the label empty.
                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            // The first row always gets a header.
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                // Counts every device in the list with this room, not just the
                                // adjacent run. Example: rooms 1, 1, 2 give row 0 a header with
                                // count 2 and row 2 a header with count 1, while row 1 has none.
                                var counter = 0
                                devices.forEach() {
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                // The singular string is used for exactly one device and the
                                // plural otherwise; the count is at least 1 because the row counts
                                // itself.
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                // A header starts only where the room differs from the previous
                                // row, so rooms form single groups only while devices stays sorted
                                // by room.
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    // Hidden explicitly, because a recycled view may still show
                                    // the header of the row it displayed before.
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        } else {
                            // Custom-title mode: headers are keyed by the device's status text,
                            // compared as a string with the previous row's text.
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    // The count here uses equality of type and subtype, which is a
                                    // different key from the status text that decides where
                                    // headers start.
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                // A non-zero compareTo means the texts differ; consecutive rows
                                // with equal text share one header.
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        }

                        // Name, icon and state are set after the header; the icon comes from
                        // AppUtils.getIconRes for the numeric type and the subtype.
                        it.findViewById<TextView>(R.id.textViewDeviceName).text = devices.get(position).name

                        val typeCode = Integer.parseInt(devices.get(position).type)
                        it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(AppUtils.getIconRes(typeCode, devices.get(position).subtype!!))

                        // BinaryIn rows are read as StatusSensor. The cast throws
                        // ClassCastException if the device at this position is another class, so
                        // the type code and the object class must agree.
                        val sensor = devices.get(position) as StatusSensor
                        // A positive status selects the on background; anything else selects the
                        // off one.
                        it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(if (sensor.status!! > 0) R.drawable.button_input_on else R.drawable.button_input_off)

                        // The state text is cleared, because these rows show their state only
                        // through the button background.
                        it.findViewById<TextView>(R.id.textViewState).text = ""

                        // Day/night sensor: the icon follows the state
                        if (sensor.subtype == 75) {
                            // For subtype 75 the backgrounds are inverted: a status above 0 shows
                            // the night icon on the off background, and otherwise the day icon on
                            // the on background. This replaces the icon and background set just
                            // above.
                            if (sensor.status!! > 0) {
                                it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(R.drawable.binaryin_corpuscular_subtype_night)
                                it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(R.drawable.button_input_off)
                            } else {
                                it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(R.drawable.binaryin_corpuscular_subtype_day)
                                it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(R.drawable.button_input_on)
                            }
                        }
                    }
                }
                DeviceType.Counter -> {
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        // The row tag is what onLongClick reads to find the device.
                        it.tag = position

                        if (!hasCustomTitle) {

                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                var counter = 0
                                devices.forEach() {
                                    // Rooms are compared with ==, so two null rooms count
                                    // together.
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                // Uses != between rooms, so a null room followed by room 1 starts
                                // a new group at the second row.
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        } else {
                            // Example: status texts X, X, Y on rows 0 to 2 give headers on rows 0
                            // and 2 only.
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        }

                        it.findViewById<TextView>(R.id.textViewDeviceName).text = devices.get(position).name

                        val typeCode = Integer.parseInt(devices.get(position).type)
                        it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(AppUtils.getIconRes(typeCode, devices.get(position).subtype!!))
                        // Counter rows are read as MeterSensor and show its value instead of a
                        // status.
                        val sensor = devices.get(position) as MeterSensor
                        // This background is replaced a few lines later by button_analog, which is
                        // the one the row ends up showing.
                        it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(R.drawable.button_off)
                        // %.1f rounds half up to one decimal and uses the default locale, so
                        // 1234.56 shows as 1234.6 or 1234,6 depending on the device language.
                        // value must be non-null here.
                        var text = String.format("%.1f", sensor.value!!)
                        // The subtype picks the unit suffix. Example: 12.0 with subtype 40 gives
                        // "12.0 Wh"; subtypes 20 and 30 both add m^3; an unlisted subtype shows
                        // the bare number.
                        text = when (sensor.subtype) {
                            40 -> "$text Wh"
                            30 -> "$text m^3"
                            20 -> "$text m^3"
                            10 -> "$text KM/h"
                            else -> text
                        }
                        it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(R.drawable.button_analog)
                        // The formatted text goes into the state field. This branch sets no click
                        // listener on the button.
                        it.findViewById<TextView>(R.id.textViewState).text = text
                    }
                }
                DeviceType.Analog -> {
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        it.tag = position

                        if (!hasCustomTitle) {

                            // groups is searched on every bind, one pass over the divisions per
                            // row.
                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                var counter = 0
                                devices.forEach() {
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                    var counter = 0
                                    // This count is repeated for every header row, each time with
                                    // a pass over all devices.
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        } else {
                            // The label is the first row's own status text, built with the row
                            // view's context.
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        }

                        it.findViewById<TextView>(R.id.textViewDeviceName).text = devices.get(position).name

                        val typeCode = Integer.parseInt(devices.get(position).type)
                        it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(AppUtils.getIconRes(typeCode, devices.get(position).subtype!!))
                        // Analog rows are RangeSensor; the value formatting is the same as for
                        // Counter but with a different unit table.
                        val sensor = devices.get(position) as RangeSensor
                        it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(R.drawable.button_off)
                        var text = String.format("%.1f", sensor.value!!)
                        // Example: 7.0 with subtype 10 gives "7.0 Lux", and 55.0 with subtype 42
                        // gives "55.0 %"; other subtypes outside the table show the bare number.
                        text = when (sensor.subtype) {
                            20 -> "$text \u00baC"
                            41 -> "$text \u00ba%"
                            40 -> "$text L/m^2"
                            10 -> "$text Lux"
                            42 -> "$text %"
                            else -> text
                        }
                        it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(R.drawable.button_analog)
                        it.findViewById<TextView>(R.id.textViewState).text = text
                    }
                }
                DeviceType.Pulse -> {
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        it.tag = position

                        if (!hasCustomTitle) {

                            // The division lookup also runs on rows whose header ends up hidden.
                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                var counter = 0
                                devices.forEach() {
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        } else {
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        }

                        it.findViewById<TextView>(R.id.textViewDeviceName).text = devices.get(position).name

                        val typeCode = Integer.parseInt(devices.get(position).type)
                        it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(AppUtils.getIconRes(typeCode, devices.get(position).subtype!!))
                        // Pulse rows are OutputDevice; a status above 0 uses the regular on and
                        // off button backgrounds, unlike the input-style backgrounds of the
                        // interruptor rows.
                        val output = devices.get(position) as OutputDevice
                        it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(if (output.status!! > 0) R.drawable.button_on else R.drawable.button_off)
                        it.findViewById<TextView>(R.id.textViewState).text = ""

                        // The button gets its own tag and click listener so onClick can find the
                        // row; a tap sends pulse action 0.
                        it.findViewById<ImageButton>(R.id.imageButtonState).tag = position
                        it.findViewById<ImageButton>(R.id.imageButtonState).setOnClickListener(this)
                    }
                }
                DeviceType.OneWayInterruptor -> {
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        it.tag = position

                        if (!hasCustomTitle) {

                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                var counter = 0
                                devices.forEach() {
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        } else {
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        }

                        it.findViewById<TextView>(R.id.textViewDeviceName).text = devices.get(position).name

                        val typeCode = Integer.parseInt(devices.get(position).type)
                        it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(AppUtils.getIconRes(typeCode, devices.get(position).subtype!!))
                        // One-way interruptors are also OutputDevice but use the input-style
                        // backgrounds.
                        val output = devices.get(position) as OutputDevice
                        it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(if (output.status!! > 0) R.drawable.button_input_on else R.drawable.button_input_off)
                        it.findViewById<TextView>(R.id.textViewState).text = ""

                        // A tap on the button reaches onClick's OutputDevice case and sends pulse
                        // action 0, as for a pulse row.
                        it.findViewById<ImageButton>(R.id.imageButtonState).tag = position
                        it.findViewById<ImageButton>(R.id.imageButtonState).setOnClickListener(this)
                    }
                }
                DeviceType.ThreeWayInterruptor -> {
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        it.tag = position

                        if (!hasCustomTitle) {

                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                var counter = 0
                                devices.forEach() {
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        } else {
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        }

                        it.findViewById<TextView>(R.id.textViewDeviceName).text = devices.get(position).name

                        val typeCode = Integer.parseInt(devices.get(position).type)
                        it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(AppUtils.getIconRes(typeCode, devices.get(position).subtype!!))
                        // Bound the same way as the one-way branch; only the type code differs.
                        val output = devices.get(position) as OutputDevice
                        it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(if (output.status!! > 0) R.drawable.button_input_on else R.drawable.button_input_off)
                        it.findViewById<TextView>(R.id.textViewState).text = ""

                        // Without this tag, onClick's cast of view.tag to Int would fail for this
                        // button.
                        it.findViewById<ImageButton>(R.id.imageButtonState).tag = position
                        it.findViewById<ImageButton>(R.id.imageButtonState).setOnClickListener(this)
                    }
                }
                DeviceType.BinaryOut -> {
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        it.tag = position

                        if (!hasCustomTitle) {

                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                var counter = 0
                                devices.forEach() {
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        } else {
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        }

                        it.findViewById<TextView>(R.id.textViewDeviceName).text = devices.get(position).name

                        val typeCode = Integer.parseInt(devices.get(position).type)
                        it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(AppUtils.getIconRes(typeCode, devices.get(position).subtype!!))
                        // Switch rows: a status above 0 picks button_on, and a tap sends the
                        // opposite state through sendBinaryOutAction.
                        val switchDevice = devices.get(position) as SwitchDevice
                        it.findViewById<ImageButton>(R.id.imageButtonState).setBackgroundResource(if (switchDevice.status!! > 0) R.drawable.button_on else R.drawable.button_off)
                        // The position tag goes on the button and not only on the row, because
                        // onClick receives the button view.
                        it.findViewById<ImageButton>(R.id.imageButtonState).tag = position
                        it.findViewById<ImageButton>(R.id.imageButtonState).setOnClickListener(this)
                        it.findViewById<TextView>(R.id.textViewState).text = ""
                    }
                }
                DeviceType.Shutter -> {
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        it.tag = position

                        // The two-line layout has its own header ids ending in 2Lines; the header
                        // rules are the same as in the single-line rows.
                        if (!hasCustomTitle) {

                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel2Lines).text = room?.name

                                var counter = 0
                                devices.forEach() {
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter2Lines).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel2Lines).text = room?.name

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter2Lines).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.GONE
                                }
                            }
                        } else {
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel2Lines).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter2Lines).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel2Lines).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter2Lines).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.GONE
                                }
                            }
                        }

                        it.findViewById<TextView>(R.id.textViewDeviceName2Lines).text = devices.get(position).name

                        // Fixed icons: the first button always shows the open image and the second
                        // the close image; only their backgrounds follow percentage.
                        var imageResOpen = R.drawable.shutter_open
                        var imageResClose = R.drawable.shutter_close

                        val shutter = devices.get(position) as ShutterDevice

                        // Example: percentage 100 gives the first button the off background and
                        // the second the on background; 0 gives the reverse; 40 gives both the on
                        // background. The !! requires percentage to be set before binding.
                        it.findViewById<ImageButton>(R.id.imageButtonState2Shutter).setBackgroundResource(if (shutter.percentage!! == 100) R.drawable.button_off else R.drawable.button_on)
                        it.findViewById<ImageButton>(R.id.imageButtonState2Shutter).setImageResource(imageResOpen)
                        // Through onClick, the first button sends shutter action 0 and the second
                        // sends action 1.
                        it.findViewById<ImageButton>(R.id.imageButtonState2Shutter).tag = position
                        it.findViewById<ImageButton>(R.id.imageButtonState2Shutter).setOnClickListener(this)
                        it.findViewById<ImageButton>(R.id.imageButtonStateShutter).setBackgroundResource(if (shutter.percentage!! == 0) R.drawable.button_off else R.drawable.button_on)
                        it.findViewById<ImageButton>(R.id.imageButtonStateShutter).setImageResource(imageResClose)
                        it.findViewById<ImageButton>(R.id.imageButtonStateShutter).tag = position
                        it.findViewById<ImageButton>(R.id.imageButtonStateShutter).setOnClickListener(this)

                        // The listener is attached before progress is set. The resulting
                        // onProgressChanged call does nothing, and setting progress in code never
                        // calls onStopTrackingTouch, so binding never sends a command.
                        it.findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)
                        // percentage is used directly as progress, so it is expected to share the
                        // slider's range; SeekBar clamps values outside its minimum and maximum.
                        it.findViewById<SeekBar>(R.id.seekBar).progress = shutter.percentage!!
                        // onStopTrackingTouch reads this tag to find the device.
                        it.findViewById<SeekBar>(R.id.seekBar).tag = position
                    }
                }
                DeviceType.Dimmer -> {
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        it.tag = position

                        if (!hasCustomTitle) {

                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel2Lines).text = room?.name

                                var counter = 0
                                devices.forEach() {
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter2Lines).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel2Lines).text = room?.name

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter2Lines).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.GONE
                                }
                            }
                        } else {
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel2Lines).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter2Lines).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel2Lines).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter2Lines).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader2Lines).visibility = View.GONE
                                }
                            }
                        }

                        it.findViewById<TextView>(R.id.textViewDeviceName2Lines).text = devices.get(position).name

                        // The same two buttons as a shutter, with dimmer icons; through onClick
                        // the first sends action 2 with 100 and the second action 2 with 0.
                        var imageResOpen = R.drawable.dimmer_on
                        var imageResClose = R.drawable.dimmer_off

                        val dimmer = devices.get(position) as DimmerDevice
                        // Example: percentage 100 gives the first button the off background, and 0
                        // gives the second the off background; anything in between leaves both on.
                        it.findViewById<ImageButton>(R.id.imageButtonState2Shutter).setBackgroundResource(if (dimmer.percentage!! == 100) R.drawable.button_off else R.drawable.button_on)
                        it.findViewById<ImageButton>(R.id.imageButtonState2Shutter).setImageResource(imageResOpen)
                        it.findViewById<ImageButton>(R.id.imageButtonState2Shutter).tag = position
                        it.findViewById<ImageButton>(R.id.imageButtonState2Shutter).setOnClickListener(this)
                        it.findViewById<ImageButton>(R.id.imageButtonStateShutter).setBackgroundResource(if (dimmer.percentage!! == 0) R.drawable.button_off else R.drawable.button_on)
                        it.findViewById<ImageButton>(R.id.imageButtonStateShutter).setImageResource(imageResClose)
                        it.findViewById<ImageButton>(R.id.imageButtonStateShutter).tag = position
                        it.findViewById<ImageButton>(R.id.imageButtonStateShutter).setOnClickListener(this)

                        // The slider behaves as it does for shutters, but its release goes to
                        // sendDimmerAction with action 2.
                        it.findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)
                        it.findViewById<SeekBar>(R.id.seekBar).progress = dimmer.percentage!!
                        it.findViewById<SeekBar>(R.id.seekBar).tag = position
                    }
                }
                else -> {
                    // Fallback for codes outside the listed types: it binds the header, name and
                    // icon only, with no state text or button handling.
                    viewholder.view.also {
                        it.setOnLongClickListener(this)
                        it.isClickable = true
                        it.tag = position

                        if (!hasCustomTitle) {

                            var room: Division? = groups.findLast { it.id == devices.get(position).room }

                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                var counter = 0
                                devices.forEach() {
                                    if (it.room == devices[position].room) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).room!= devices.get(position - 1).room) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = room?.name

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.room == devices[position].room) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        } else {
                            if (position == 0) {
                                it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                var counter = 0
                                devices.forEach() {
                                    if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                        counter++
                                    }
                                }
                                it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                            } else {
                                if (devices.get(position).getStatusText(it.context).compareTo(devices.get(position - 1).getStatusText(it.context)) != 0) {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.VISIBLE
                                    it.findViewById<TextView>(R.id.textViewLabel).text = devices.get(position).getStatusText(it.context)

                                    var counter = 0
                                    devices.forEach() {
                                        if (it.type == devices[position].type && it.subtype == devices[position].subtype) {
                                            counter++
                                        }
                                    }
                                    it.findViewById<TextView>(R.id.textViewCounter).text = if (counter == 1) "${counter} ${this@DevicesFragment.getString(R.string.device)}" else "${counter} ${this@DevicesFragment.getString(R.string.devices)}"
                                } else {
                                    it.findViewById<ConstraintLayout>(R.id.constraintHeader).visibility = View.GONE
                                }
                            }
                        }

                        it.findViewById<TextView>(R.id.textViewDeviceName).text = devices.get(position).name

                        val typeCode = Integer.parseInt(devices.get(position).type)
                        // subtype must be non-null here as well; the icon is the only visual this
                        // row gets apart from the header and name.
                        it.findViewById<ImageButton>(R.id.imageButtonState).setImageResource(AppUtils.getIconRes(typeCode, devices.get(position).subtype!!))
                    }
                }
            }
        }
    }
}
