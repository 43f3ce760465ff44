/*
 * Walks the device screens: DeviceTypesActivity, RoomsActivity (which also shows a room's devices
 * once a room is clicked), and DevicesActivity for favorites. The tests check groups and counts,
 * device state, control actions, pushed value frames, logout on a refused action, and adding and
 * removing favorites. Rows are found by their text and polled until they appear, because lists
 * fill from socket replies. The tall w360dp-h1200dp screen keeps every row laid out, which the
 * getChildAt search and whole-list text checks depend on. Control results are read from the state
 * the controller reports back, and reopening a room shows the controller kept a change.
 */
package com.zentazo.dona.ui.ui.devicetypes;

import static host.StartApp.start;
import static host.StartApp.texts;
import static host.StartApp.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import app.network.SocketService;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zentazo.dona.ui.AppTest;
import com.zentazo.dona.ui.LoginActivity;
import com.zentazo.dona.ui.R;

import app.model.DeviceClient;
import app.network.SessionStore;
import sensors.StatusSensor;

/** Device types, rooms, the devices list, control and favorites, against the stand-in controller. */
@Config(qualifiers = "w360dp-h1200dp")
public class DevicesTest extends AppTest {

    private Activity open(Class<? extends Activity> type) {
        login();
        return start(new Intent(context, type));
    }

    private static RecyclerView list(Activity activity) {
        return view(activity, R.id.recyclerView);
    }

    /** Waits for the list to show the text and returns the row that shows it. */
    private static View row(Activity activity, String text) {
        // A one-element array lets the polled lambda store the row; only attached children are
        // searched, which is why the screen is configured tall.
        View[] row = {null};
        waitFor(() -> {
            RecyclerView list = list(activity);
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                // Non-matching children leave row[0] null, and the loop condition stops at the
                // first child that shows the text.
                row[0] = texts(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : null;
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Logs in and opens a room from the rooms screen. */
    private Activity room(String name) {
        login();
        return reopen(name);
    }

    private Activity reopen(String name) {
        // Clicking a room turns the same rooms activity into that room's list; the test waits for
        // the upper-cased title and a non-empty list so the room's devices have loaded.
        Activity rooms = start(new Intent(context, RoomsActivity.class));
        row(rooms, name).performClick();
        // contentEquals is used because getTitle returns a CharSequence.
        waitFor(() -> (name.toUpperCase()).contentEquals(rooms.getTitle()) && list(rooms).getChildCount() > 0);
        return rooms;
    }

    private static int background(View row, int id) {
        // The resource the background was inflated from tells button_on and button_off apart.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deviceTypesGroupOnlineDevicesAndOpenAGroup() {
        Activity types = open(DeviceTypesActivity.class);
        // Waiting for this row makes sure the groups have loaded before the title and texts are
        // read.
        row(types, "Water meters");
        assertEquals("DEVICES", types.getTitle().toString());
        // The offline outlet forms no group.
        assertEquals(asList("Lights", "1 Device", "Locks", "1 Device", "Shutters", "1 Device", "Dimmers", "1 Device",
                "Arm outputs", "1 Device", "Disarm outputs", "1 Device", "Door sensors", "1 Device", "Temperature sensors", "1 Device",
                "Water meters", "1 Device", "Alarm status sensors", "1 Device", "Alert sensors", "1 Device"), texts(list(types)));
        // Opening a group lists each room as a heading with its count, followed by its devices.
        row(types, "Lights").performClick();
        row(types, "Living room");
        assertEquals("LIGHTS", types.getTitle().toString());
        assertEquals(asList("Living room", "1 Device", "Living room light"), texts(list(types)));
    }

    @Test
    public void roomsCountTheirDevicesAndOpenInGroupMode() {
        Activity rooms = open(RoomsActivity.class);
        row(rooms, "Garden");
        // Room counts can appear after the room rows do, so the test also waits for "3 Devices".
        waitFor(() -> texts(list(rooms)).contains("3 Devices"));
        assertEquals(asList("Living room", "3 Devices", "Kitchen", "3 Devices", "Bedroom", "1 Device", "Garden", "1 Device"),
                texts(list(rooms)));
        row(rooms, "Living room").performClick();
        row(rooms, "Front door");
        assertEquals("LIVING ROOM", rooms.getTitle().toString());
        // Inside a room, devices are grouped by type, and the temperature sensor shows its value
        // with the unit.
        assertEquals(asList("Lights", "1 Device", "Living room light", "Door sensors", "1 Device", "Front door",
                "Temperature sensors", "1 Device", "Living room temperature", "21.5 \u00baC"), texts(list(rooms)));
    }

    @Test
    public void devicesShowTheirState() {
        Activity kitchen = room("Kitchen");
        assertEquals(asList("Dimmers", "1 Device", "Kitchen dimmer", "Outlets", "1 Device", "Kitchen outlet",
                "Water meters", "1 Device", "Water meter", "1250.0 m^3"), texts(list(kitchen)));
        // The dimmer's bar shows the level the controller reported, 40.
        assertEquals(40, ((SeekBar) row(kitchen, "Kitchen dimmer").findViewById(R.id.seekBar)).getProgress());
        assertEquals(R.drawable.button_off, background(row(kitchen, "Kitchen outlet"), R.id.imageButtonState));
    }

    @Test
    public void controlsSendActionsAndShowTheReportedState() {
        Activity living = room("Living room");
        row(living, "Living room light").findViewById(R.id.imageButtonState).performClick();
        // Each toggle is awaited because the button only changes when the controller reports the
        // new state.
        waitFor(() -> background(row(living, "Living room light"), R.id.imageButtonState) == R.drawable.button_on);
        row(living, "Living room light").findViewById(R.id.imageButtonState).performClick();
        waitFor(() -> background(row(living, "Living room light"), R.id.imageButtonState) == R.drawable.button_off);

        // Going back returns from the room to the rooms list in the same activity, so another room
        // can be opened.
        living.onBackPressed();
        row(living, "Garden").performClick();
        row(living, "Garden gate").findViewById(R.id.imageButtonState).performClick();
        // After one click the gate reports on and then off again by itself; both states are
        // awaited in that order.
        waitFor(() -> background(row(living, "Garden gate"), R.id.imageButtonState) == R.drawable.button_on);
        waitFor(() -> background(row(living, "Garden gate"), R.id.imageButtonState) == R.drawable.button_off);

        living.onBackPressed();
        row(living, "Bedroom").performClick();
        View shutter = row(living, "Bedroom shutter");
        SeekBar bar = shutter.findViewById(R.id.seekBar);
        // From the waits: imageButtonState2Shutter drives the bar to 100 and
        // imageButtonStateShutter drives it to 0, for the dimmer as well as the shutter.
        shutter.findViewById(R.id.imageButtonState2Shutter).performClick();
        waitFor(() -> bar.getProgress() == 100);
        shutter.findViewById(R.id.imageButtonStateShutter).performClick();
        waitFor(() -> bar.getProgress() == 0);
        // The dragged values, 30 here and 70 for the dimmer, are checked at the end after
        // reopening each room.
        drag(bar, 30);

        living.onBackPressed();
        row(living, "Kitchen").performClick();
        View dimmer = row(living, "Kitchen dimmer");
        SeekBar dimmerBar = dimmer.findViewById(R.id.seekBar);
        dimmer.findViewById(R.id.imageButtonState2Shutter).performClick();
        waitFor(() -> dimmerBar.getProgress() == 100);
        dimmer.findViewById(R.id.imageButtonStateShutter).performClick();
        waitFor(() -> dimmerBar.getProgress() == 0);
        drag(dimmerBar, 70);
        // The controller kept the dragged positions.
        assertEquals(70, ((SeekBar) row(reopen("Kitchen"), "Kitchen dimmer").findViewById(R.id.seekBar)).getProgress());
        assertEquals(30, ((SeekBar) row(reopen("Bedroom"), "Bedroom shutter").findViewById(R.id.seekBar)).getProgress());
    }

    /** Moves the bar as a finger does: the listener hears the touch end. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress alone fires no touch events, so start and stop tracking are called by hand
        // around it, as a finger would trigger them.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void anActionErrorLogsOut() {
        Activity living = room("Living room");
        // The token is spoiled after the room has loaded, so only the action request is refused.
        SessionStore.setToken("expired");
        row(living, "Living room light").findViewById(R.id.imageButtonState).performClick();
        waitFor(living::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushedValueFrameChangesTheRow() throws Exception {
        Activity living = room("Living room");
        row(living, "21.5 \u00baC");
        // The frame is pushed only after a value listener exists, otherwise it would arrive with
        // no one to apply it.
        waitFor(() -> !SocketService.getValueListeners().isEmpty());
        // The frame sets object 202 to 23.25; the row that showed 21.5 ºC must then show 23.3 ºC,
        // so the value is shown rounded to one decimal.
        controller.push(new JSONObject().put("request", new JSONObject().put("subject", "analog")
                .put("options", new JSONObject().put("object", new JSONObject().put("id", 202).put("value", 23.25)))));
        row(living, "23.3 \u00baC");
        // Leaving the list removes its listeners, so a list opened again does not add a second pair.
        living.onBackPressed();
        // Leaving the room must empty both the value and the event listener lists.
        waitFor(() -> SocketService.getValueListeners().isEmpty() && SocketService.getEventListeners().isEmpty());
    }

    @Test
    public void anInputDeviceKeepsItsPortInItsJson() throws Exception {
        // A door sensor with module 4 and inPortNumber 1 must keep both fields after toJson().
        JSONObject door = new JSONObject().put("id", 201).put("type", "10").put("subtype", 20).put("module", 4).put("inPortNumber", 1);
        JSONObject json = new StatusSensor(door).toJson();
        assertEquals(asList(4, 1), asList(json.get("module"), json.get("inPortNumber")));
    }

    @Test
    public void favoritesAreAddedListedAndRemoved() {
        Activity living = room("Living room");
        // A long click on a device that is not yet a favorite opens the add dialog.
        row(living, "Front door").performLongClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(getString(R.string.add_this_device), title());
        confirm();
        // The favorite is stored through DeviceClient under device id 201 and the home's address.
        waitFor(() -> new DeviceClient(context).getFavorite(201, address()) != null);
        row(living, "Front door").performLongClick();
        // A second long click shows the already_added toast instead of adding the device again.
        waitFor(() -> getString(R.string.already_added).equals(ShadowToast.getTextOfLatestToast()));

        Activity favorites = start(new Intent(context, DevicesActivity.class));
        // Favorites are listed by room, like a group.
        row(favorites, "Front door");
        assertEquals("FAVORITES", favorites.getTitle().toString());
        assertEquals(asList("Living room", "1 Device", "Front door"), texts(list(favorites)));
        // Clearing the latest dialog makes title() read the remove dialog, not the earlier add
        // dialog.
        ShadowDialog.reset();
        row(favorites, "Front door").performLongClick();
        assertEquals(getString(R.string.remove_this_device), title());
        confirm();
        TextView empty = view(favorites, R.id.textViewNoItems);
        // After the removal the list is empty and the no-items text is shown.
        waitFor(() -> empty.isShown() && list(favorites).getChildCount() == 0);
        assertEquals(getString(R.string.to_add_devices_message), empty.getText().toString());
    }

    private String getString(int id) {
        return context.getString(id);
    }

    private static String title() {
        // The title view of an AppCompat AlertDialog has the id alertTitle.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }
}
