/*
 * Shows one alarm system's state and event log, and lets the user arm or disarm it over the socket
 * service. Callers must assign the alarm before the activity is created. onActivityCreated then
 * fills the log list from a view model, wires the arm button and registers a socket event
 * listener, which onDestroyView removes. State reads run refreshOutputState, then loadAlarmState,
 * then updateStatusViews. Arming or disarming runs from onArmClick or the password dialog to
 * requestOutput, which looks up the output device, and then to sendPulse, which sends the pulse
 * and finishes the activity.
 */
package alarmdetail

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.devices.AlarmSystem
import app.devices.OutputDevice
import app.model.AlarmEvent
import app.model.ConnectionNotifier
import app.model.Home
import app.network.SocketService
import app.selvato.AlarmLogViewModel
import app.util.AppUtils
import com.zentazo.dona.ui.R
import com.zentazo.dona.ui.R.id as ViewIds
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import sensors.StatusSensor
import java.util.Date

class AlarmDetailFragment : Fragment() {
    companion object Factory {
        /**
         * Returns a bare instance. The caller must set alarm before onActivityCreated, which
         * dereferences alarm, its name and its id with !!.
         */
        fun create(): AlarmDetailFragment = AlarmDetailFragment()
    }


    /**
     * Shared state for the whole screen. Status reads, socket events and updateStatusViews all
     * read and write its status and alertFlag.
     */
    var alarm: AlarmSystem? = null
    /**
     * Assigned in onActivityCreated. Touching it earlier throws.
     */
    lateinit private var viewModel: AlarmLogViewModel

    /**
     * Keeps the exact lambda added to SocketService's listener list so onDestroyView can remove
     * that same instance.
     */
    private var eventListener: ((String, JSONObject, Int) -> Any)? = null
    private var home: Home? = null
    /**
     * Built in onActivityCreated. updateLogs and the socket listener dereference it with !!, so
     * both depend on that setup having run.
     */
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Backing list for RecyclerViewAdapter. It is replaced wholesale rather than edited, so each
     * change needs a full notifyDataSetChanged.
     */
    var logs : List<AlarmEvent> = ArrayList()

    // Monitor data source changes
    private fun updateLogs(newLogs: List<AlarmEvent>) {
        // Called by the view model observer. The adapter reads logs on every bind, so swapping the
        // reference and then notifying is enough to redraw.
        this.logs = newLogs;

        this.adapter!!.notifyDataSetChanged();

    }

    /**
     * Re-reads home on every click so the stored password and the code-on-disarm setting are
     * current.
     */
    private fun onArmClick(view: View){
        home = ConnectionNotifier(requireContext()).home;

        var output: Int?;
        var password: String?;

        // A status above 0 counts as armed, so the click means disarm. A null alarm or null status
        // counts as 0, which means arm.
        if ((alarm?.status ?: 0) > 0){

            // Elvis binds tighter than ==, so a null home or null setting also asks for the code.
            // For example, with status 1 and codeOnDisarmAlarm null, the dialog opens and nothing
            // is sent until it is confirmed.
            if (home?.codeOnDisarmAlarm ?: true == true){
                showPasswordDialog();
                return;
            }

            // Disarming without a typed code still sends the stored home password.
            output = alarm?.disarmOutput;
            password = home!!.password;

        } else {

            // Arming never asks for a code and always uses the stored password.
            output = alarm?.armOutput;
            password = home!!.password;

        }
        // Throws if the chosen output id is null.
        requestOutput(password, output!!);
    }

    /**
     * Runs from the dialog's OK button. The dialog closes on OK either way, so a wrong code just
     * ends silently with nothing sent.
     */
    private fun onPasswordConfirmed(inputField: EditText, dialog: DialogInterface, id: Int){
        val inputText = inputField!!.text.toString()
        if (inputText != home?.password.toString()){
            return ;
        }

        // The typed text only gates the request. What is hashed and sent is the stored password.
        val password = home!!.password;
        val output = alarm?.disarmOutput;

        requestOutput(password, output!!);

    }

    /**
     * Runs from the dialog's Cancel button. Cancelling sends nothing.
     */
    private fun onPasswordCancelled(dialog: DialogInterface, id: Int){
        dialog.cancel();

    }

    /**
     * Reads the alarm's alert input and sets alertFlag from it. It is the second step after
     * refreshOutputState.
     */
    fun loadAlarmState() {

        val filters = ArrayList<JSONObject>();

        filters.add(JSONObject().apply {
            put("field", "id");
            put("operation", "equal");
            put("value", alarm?.alertInput);
        });

        // The server expects a list of filters even when there is only one.
        val filtersArray = JSONArray(filters);

        val command = JSONObject().apply {
            put("verb", "read");
            put("subject", "deviceIn");
            put("filters", filtersArray);
        };

        // Nothing is sent once the fragment is detached. The activity is captured so the error
        // path can log out.
        activity?.let {
            SocketService.Companion!!.sendWithReconnect(it, command){ status, err ->
            if (err != null){
                // Any error on this read logs the user out.
                AppUtils.logout(it.applicationContext, it);
                return@sendWithReconnect;
            }

            val rawPayload = status.getString("payload");
            val payload = JSONObject(rawPayload);
            val device = StatusSensor(payload);

            // The reply is applied only if it is for the alert input. A device status of 0 or null
            // clears the flag.
            if (device.id == alarm?.alertInput) {
                alarm?.alertFlag = (device.status ?: 0) > 0
            }

            // The callback may arrive off the main thread, so the views are updated on the UI
            // thread.
            activity?.runOnUiThread { updateStatusViews() }

            }
        }

    }

    /**
     * Reads the alarm's status input into alarm.status, then chains to loadAlarmState so the alert
     * flag and views follow.
     */
    fun refreshOutputState() {

        val filters = ArrayList<JSONObject>();

        filters.add(JSONObject().apply {
            put("field", "id");
            put("operation", "equal");
            put("value", alarm?.statusInput);
        });

        val filtersArray = JSONArray(filters);

        val command = JSONObject().apply {
            put("verb", "read");
            put("subject", "deviceIn");
            put("filters", filtersArray);
        };

        context?.let {
            SocketService.Companion!!.sendWithReconnect(it, command){ status, err ->
                if (err != null){
                    // Unlike the other reads, an error here is dropped silently. There is no
                    // logout and loadAlarmState is not called.
                    return@sendWithReconnect;
                }

                val rawPayload = status.getString("payload");
                val payload = JSONObject(rawPayload);
                val device = StatusSensor(payload);

                // The reply updates alarm.status only if it belongs to the status input. A null
                // device status is stored as null, which updateStatusViews shows as disarmed.
                if (device.id == alarm?.statusInput) {
                    alarm?.status = device.status
                }

                loadAlarmState();

            }
        }


    }


    /**
     * First step of arming or disarming. It fetches the full output device record so sendPulse can
     * send that object back to the server.
     */
    fun requestOutput(password: String?, outputId: Int) {

        val filters = ArrayList<JSONObject>();

        filters.add(JSONObject().apply {
            put("field", "id");
            put("operation", "equal");
            put("value", outputId);
        });

        val filtersArray = JSONArray(filters);

        val command = JSONObject().apply {
            put("verb", "read");
            put("subject", "deviceOut");
            put("filters", filtersArray);
        };

        activity?.let {
            // An error logs out and stops, so no pulse is sent.
            SocketService.Companion!!.sendWithReconnect(it, command){ status, err ->
                if (err != null){
                    AppUtils.logout(it.applicationContext, it);
                    return@sendWithReconnect;
                }

                val rawPayload = status.getString("payload");
                val payload = JSONObject(rawPayload);
                val output = OutputDevice(payload);

                // Passes the raw password on. sendPulse hashes it.
                this.sendPulse(output, password);
            }
        }


    }

    /**
     * Asks for the code before disarming. The typed text is checked in onPasswordConfirmed.
     */
    fun showPasswordDialog() {

        val llp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.user_password))
        val inputField = EditText(activity);
        inputField.setHint(getString(R.string.password));
        // The password input variation masks the typed characters.
        inputField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD;
        inputField.layoutParams = llp;
        builder.setView(inputField)
        builder.setPositiveButton(getString(R.string.ok)) { dialog, id ->

            this.onPasswordConfirmed(inputField, dialog, id);

        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, id ->

            this.onPasswordCancelled(dialog, id);

        }
        builder.show()
    }


    /**
     * Sends the pulse action for the output and closes the screen whatever the outcome.
     */
    fun sendPulse(pulse: OutputDevice, password: String?) {

        val object_ = pulse?.toJson()

        val options = JSONObject().apply {
            put("object", object_);
            // Action code 0 is sent with every pulse.
            put("action", 0);
            // Only the MD5 hex of the password goes out. When password is null the key is left out
            // entirely.
            if (password != null) put("password", AppUtils.md5Hex(password));
        };

        val command = JSONObject().apply {
            put("verb", "action");
            put("subject", "pulse");
            put("options", options);
        };

        // The password hash is left out of the log
        Log.d("donahome", command.getString("verb") + " " + command.getString("subject"));

        activity?.let {
            SocketService.Companion!!.sendWithReconnect(it, command){ status, err ->

                val logMessage : String;

                // An error triggers logout, but the code below still logs and finishes the
                // activity.
                if (err != null){
                    AppUtils.logout(it.applicationContext, it);
                    logMessage = err.toString();
                } else {
                    logMessage = status.toString();
                }

                Log.d("donahome", logMessage);

                // The activity is finished after every reply, error or not, so the new state is
                // never shown on this screen.
                activity?.finish();

            }
        }

    }

    /**
     * Must run on the UI thread while the view exists, because every lookup uses view!!. The arm
     * button always offers the opposite of the current status, and the alert state takes priority
     * over the armed or disarmed text.
     */
    fun updateStatusViews(){
        var statusString = getString(R.string.status) + ":" + (alarm?.status) + " " + getString(R.string.alerting) + ":" + (alarm?.alertFlag);

        print(statusString);

        // A null alarm or flag counts as not alerting.
        val alarmIsTriggered = alarm?.alertFlag ?: false;

        var alarmArmed : Int;
        var buttonIcon : Drawable;

        if (alarmIsTriggered) {
            view!!.findViewById<TextView>(ViewIds.alarmStatus).setText(getString(R.string.alarm_alerting));
            view!!.findViewById<TextView>(ViewIds.alarmStatus).setTextColor(Color.RED);

            // With a status of 0, the button shows ARM on light green with the lock icon. Any
            // other value shows DISARM on dark green with the unlock icon.
            alarmArmed = alarm?.status ?: 0;

            val armButton = view!!.findViewById<Button>(ViewIds.armButton);

            if (alarmArmed == 0 /*disarmed*/) {
                armButton.setText(getString(R.string.arm).toUpperCase());
                armButton.setBackgroundResource(R.drawable.round_button_back_green_light);
                buttonIcon = resources.getDrawable(R.drawable.pulse_lock_subtype);
            } else {
                armButton.setText(getString(R.string.disarm).toUpperCase());
                armButton.setBackgroundResource(R.drawable.round_button_back_green_dark);
                buttonIcon = resources.getDrawable(R.drawable.pulse_unlock_subtype);
            }

            armButton.setCompoundDrawablesWithIntrinsicBounds(null,null,buttonIcon,null);
        } else {

            // Not alerting, so the status text is black and reads armed or disarmed to match the
            // button.
            view!!.findViewById<TextView>(ViewIds.alarmStatus).setTextColor(Color.BLACK);

            alarmArmed = alarm?.status ?: 0;

            val armButton = view!!.findViewById<Button>(ViewIds.armButton);

            var statusText: Int;

            if (alarmArmed == 0 /*disarmed*/) {
                armButton.setText(getString(R.string.arm).toUpperCase());
                armButton.setBackgroundResource(R.drawable.round_button_back_green_light);
                armButton.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.drawable.pulse_lock_subtype),null);
                statusText = R.string.alarm_disarmed;
            } else {
                armButton.setText(getString(R.string.disarm).toUpperCase());
                armButton.setBackgroundResource(R.drawable.round_button_back_green_dark);
                armButton.setCompoundDrawablesWithIntrinsicBounds(null,null,resources.getDrawable(R.drawable.pulse_unlock_subtype),null);
                statusText = R.string.alarm_armed;
            }

            view!!.findViewById<TextView>(ViewIds.alarmStatus).setText(getString(statusText));

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState);

        // **{ layout
        home = ConnectionNotifier(requireContext()).home;

        // Throws unless alarm and its name were set before this point.
        requireActivity().setTitle(alarm!!.name!!.toUpperCase());

        layoutManager = LinearLayoutManager(activity);
        view!!.findViewById<RecyclerView>(ViewIds.logList).setLayoutManager(layoutManager);

        adapter = RecyclerViewAdapter();

        view!!.findViewById<RecyclerView>(ViewIds.logList).setItemAnimator(DefaultItemAnimator());
        view!!.findViewById<RecyclerView>(ViewIds.logList).setAdapter(adapter);

        // **{ VM
        viewModel = ViewModelProviders.of(this).get(AlarmLogViewModel::class.java);

        val today = AppUtils.getDefaultStartDate();

        // The log window runs from the app's default start date up to now. Both bounds are in
        // epoch milliseconds.
        val dateStart = today!!.time;
        val dateEnd = Date().time;
        val alarmId = alarm!!.id!!;

        // Bound to viewLifecycleOwner, so updates stop with the view and cannot reach a destroyed
        // view.
        viewModel.observeAlarmLogs(requireActivity(), alarmId, dateStart, dateEnd).observe(
                viewLifecycleOwner,
                Observer { events -> updateLogs(events); })

        // **}

        view!!.findViewById<Button>(ViewIds.armButton).setOnClickListener {
            // Reads status at click time, so the action follows the latest event rather than the
            // label shown.
            onArmClick(it);
        }

        // The first render uses whatever state alarm already holds. It is corrected later only by
        // socket events.
        updateStatusViews();

        // The listener is added from a background thread. Its body runs through uiThread because
        // it touches views.
        doAsync {

// -*-{ [SocketService] General Listener

        val generalListener = { subject: String, params: JSONObject, senderId: Int ->
            uiThread {
            // Events are routed by sender id. The alert input sets the flag and the status input
            // sets status, both parsed from the #event string, so an event of "2" means alerting
            // or armed.
            if (alarm?.alertInput == senderId){
                alarm?.alertFlag = params.getString("#event").toInt() > 0;
                updateStatusViews();
            } else if (alarm?.statusInput == senderId){
                alarm?.status = params.getString("#event").toInt();
                updateStatusViews();
            } else if (alarm?.disarmOutput == senderId /*disarmed*/ || alarm?.armOutput == senderId /*armed*/) {
                // A pulse on either output re-reads state through refreshOutputState instead of
                // assuming the result.
                refreshOutputState();
            }


                // Runs for every event, including ones from unrelated senders.
                adapter!!.notifyDataSetChanged();

            }

        }

        SocketService.getEventListeners().add(generalListener);
        // Kept so that onDestroyView can remove this same lambda.
        eventListener = generalListener

// -*-}

        }

    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflated without attaching, because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.alarm_detail_fragment, container, false)

    }


    override fun onDestroyView() {

        super.onDestroyView()
        // Removing the listener stops socket events from calling updateStatusViews after the view
        // is gone.
        SocketService.getEventListeners().remove(eventListener)

    }


    /**
     * Inner class, so it reads the fragment's current logs on every call instead of holding its
     * own copy.
     */
    inner class RecyclerViewAdapter: RecyclerView.Adapter<RecyclerViewAdapter.LogViewHolder>() {


        override fun getItemCount(): Int {
            return logs!!.size;
        }


        /**
         * Each row is inflated from rowview_alarm_log. The parent is given for layout params but
         * the row is not attached to it.
         */
        override fun onCreateViewHolder(
                viewGroup: ViewGroup,
                viewType: Int
        ): LogViewHolder {
            // create a new view
            val v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.rowview_alarm_log, viewGroup, false);

            return LogViewHolder(v);  //Hold the view in View Holder object

        }


        /**
         * Binding is delegated to bindRow.
         */
        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {

            bindRow(holder, position);

        }


        /*
Bind row's controls to a LogViewHolder at a row
 */
        fun bindRow(holder: LogViewHolder, position: Int) {

            val v = holder.v;

            // Throws if an event has no date.
            val rowDate = logs[position].date!!;

            // Event dates are in seconds and Date takes milliseconds, so 1,000 s becomes 1,000,000
            // ms. The date and time fields both come from this one value.
            v.findViewById<TextView>(ViewIds.logDate).setText(AppUtils.formatDateLong(Date(rowDate * 1000L)));

            v.findViewById<TextView>(ViewIds.logTime).setText(AppUtils.formatTime(Date(rowDate * 1000)));
            v.findViewById<TextView>(ViewIds.logDescription).setText(logs[position].getDescription(v.getContext()));

            return;

        }   // bindRow


        /**
         * Holds only the row view. bindRow looks up the child views again on every bind.
         */
        inner class LogViewHolder(val v: View) : RecyclerView.ViewHolder(v) {


        }   // LogViewHolder

    }


}
