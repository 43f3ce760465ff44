/*
 * Shows one network device's details and lets the user either switch it to DHCP or edit its IP,
 * gateway and subnet mask, then send the new settings to it. The device arrives as raw bytes in
 * the fragment arguments, put there by newInstance and parsed in onCreate. onCreateView adjusts
 * the host's action bar and onViewCreated fills the views. The Apply menu item runs the checks
 * and, through applyDeviceSettings, saves the fields, sends the packet and leaves the screen.
 * onDestroyView puts the action bar back as it found it.
 */
package app.dona.device

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.util.Locale

import com.zentazo.dona.ui.R
import com.zentazo.dona.ui.ui.ipsetup.IpSetupActivity

class IpSetupFragment : Fragment(), CompoundButton.OnCheckedChangeListener {
    private lateinit var dhcpSwitch: Switch
    private lateinit var ipInput: EditText
    private lateinit var routerInput: EditText
    private lateinit var netMaskInput: EditText
    /**
     * Set only in onCreate, so the fragment needs arguments holding "deviceRawData"; without them
     * the first read of this field throws.
     */
    private lateinit var device: DeviceInfo
    /**
     * Saved in onCreateView and written back in onDestroyView; it stays null when the bar's title
     * is not a String.
     */
    private var originalTitle: String? = null
    /**
     * Non-null only when the host is an IpSetupActivity; applyDeviceSettings notifies it first,
     * ahead of the parent fragment.
     */
    private var ipSetupActivity: IpSetupActivity? = null

    private fun disableInputs() {
        ipInput.isEnabled = false
        routerInput.isEnabled = false
        netMaskInput.isEnabled = false
    }

    private fun enableInputs() {
        ipInput.isEnabled = true
        routerInput.isEnabled = true
        netMaskInput.isEnabled = true
    }

    /**
     * A field counts as invalid whenever it carries error text, and any one of them blocks Apply.
     */
    private fun hasInputErrors() = ipInput.error != null || routerInput.error != null || netMaskInput.error != null

    private fun applyDeviceSettings() {
        // A DPU is sent to port 7778 and every other type to 7777.
        val port = when (device.getType()) {
            DeviceType.DPU -> 7778
            else -> 7777
        }

        Toast.makeText(activity?.applicationContext, R.string.apply_settings, Toast.LENGTH_LONG).show()
        // The fields are copied into device before toPacket so the packet carries the edited
        // values.
        saveInputsToDevice()

        DonaBroadcaster(port).sendData(device.toPacket())
        // Leaves the screen first, then tells the listener that settings were sent.
        parentFragmentManager.popBackStack()
        (ipSetupActivity ?: parentFragment as? EventListener)?.onEvent()
    }

    /**
     * With DHCP on, the manual fields are only greyed out; their text is kept and is still saved.
     */
    private fun updateInputState(dhcp: Boolean) {
        if (dhcp) {
            disableInputs()
        } else {
            enableInputs()
        }
    }

    /**
     * Saves all four values even under DHCP, so the packet always includes the typed addresses.
     */
    private fun saveInputsToDevice() {
        device.setIp(ipInput.text.toString())
        device.setDhcp(dhcpSwitch.isChecked)
        device.setGateway(routerInput.text.toString())
        device.setSubnetMask(netMaskInput.text.toString())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val context = activity

        return when (item.itemId) {
            android.R.id.home -> {
                context?.onBackPressed()

                return true
            }
            R.id.action_apply -> {
                // The checks run in a fixed order: firmware support, field errors, then a router
                // mismatch, and each one that fails ends the action.
                if (!device.isFirmwareSupported()) {
                    Toast.makeText(context?.applicationContext, R.string.old_firmware, Toast.LENGTH_LONG).show()

                    return true
                }

                if (hasInputErrors()) {
                    Toast.makeText(context?.applicationContext, R.string.fix_errors, Toast.LENGTH_LONG).show()

                    return true
                }

                // The router comparison runs only for static addressing.
                if (!dhcpSwitch.isChecked) {
                    val routerAddress = NetworkUtils.getGatewayAddress(context!!)

                    if (routerAddress != routerInput.text.toString() && routerAddress != "0.0.0.0") {
                        val alertDialog: AlertDialog = AlertDialog.Builder(context).create()
                        alertDialog.setTitle("Router address")
                        alertDialog.setMessage("The Router address is different from the one you want to set " +
                                "on the device.\n\nRouter: $routerAddress" + " Yours: ${routerInput.text}")
                        alertDialog.setButton(
                            DialogInterface.BUTTON_POSITIVE, "Fix"
                        ) { dialog: DialogInterface, _: Int ->
                            routerInput.setText(routerAddress)
                            dialog.dismiss()
                            applyDeviceSettings()
                        }
                        alertDialog.setButton(
                            DialogInterface.BUTTON_NEUTRAL, "Ignore"
                        ) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            applyDeviceSettings()
                        }
                        alertDialog.setButton(
                            AlertDialog.BUTTON_NEGATIVE, "Cancel"
                        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                        alertDialog.show()

                        // Nothing is applied here; only the Fix and Ignore buttons go on to
                        // applyDeviceSettings.
                        return true
                    }
                }

                applyDeviceSettings()

                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = getString(R.string.ip_setup).uppercase(Locale.getDefault())
        requireActivity().title = title
        setHasOptionsMenu(true)

        val mac: TextView = view.findViewById(R.id.valueMac)
        mac.text = device.getMacAddress()

        dhcpSwitch = view.findViewById(R.id.dchpSwitch)
        dhcpSwitch.isChecked = device.isDhcp()
        // For a DPU the switch is locked to the stored DHCP state, so only the address fields can
        // change.
        dhcpSwitch.isEnabled = device.getType() != DeviceType.DPU

        ipInput = view.findViewById(R.id.editIP)
        ipInput.setText(device.getIp(), TextView.BufferType.EDITABLE)
        routerInput = view.findViewById(R.id.editRouter)
        routerInput.setText(device.getGateway(), TextView.BufferType.EDITABLE)
        netMaskInput = view.findViewById(R.id.editNetMask)
        netMaskInput.setText(device.getSubnetMask(), TextView.BufferType.EDITABLE)

        val model: TextView = view.findViewById(R.id.valueModel)
        model.text = device.getTypeName()
        val serial: TextView = view.findViewById(R.id.valueSerial)
        serial.text = device.getSerialNumber()
        val firmware: TextView = view.findViewById(R.id.valueFirmware)
        firmware.text = device.getFirmwareVersion()
        val hardware: TextView = view.findViewById(R.id.valueHardware)
        hardware.text = device.getHardwareVersion()

        // The switch value is set before the listener is attached, so the starting enable state
        // has to be applied here by hand.
        updateInputState(device.isDhcp())
        dhcpSwitch.setOnCheckedChangeListener(this)

        // Each field gets its own watcher, which is bound to that EditText.
        ipInput.addTextChangedListener(InputTextWatcher(ipInput))
        routerInput.addTextChangedListener(InputTextWatcher(routerInput))
        netMaskInput.addTextChangedListener(InputTextWatcher(netMaskInput))
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) = updateInputState(checked)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The !! throws when the bundle lacks the key that newInstance writes.
            device = DeviceInfo(it.getByteArray("deviceRawData")!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The host menu has to contain these items; findItem would return null otherwise.
        menu.findItem(R.id.action_search).isVisible = false
        menu.findItem(R.id.action_add).isVisible = false
        inflater.inflate(R.menu.ip_setup_menu_apply, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = activity as? IpSetupActivity
        context?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ipSetupActivity = context

        // Kept only when the title is a String, because the cast gives null for any other
        // CharSequence.
        originalTitle = context?.supportActionBar?.title as? String
        context?.supportActionBar?.title = resources.getString(R.string.device)
        context?.invalidateOptionsMenu()
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.view_change_device, container, false)
    }

    override fun onDestroyView() {
        val context = activity as? IpSetupActivity

        context?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        context?.supportActionBar?.title = originalTitle
        setHasOptionsMenu(false)

        // The keyboard is hidden while the view still exists, before super tears it down, because
        // requireView needs it.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the bytes under the same key that onCreate reads back.
         */
        fun newInstance(deviceRawData: ByteArray) =
            IpSetupFragment().apply {
                arguments = Bundle().apply {
                    putByteArray("deviceRawData", deviceRawData)
                }
            }
    }
}
