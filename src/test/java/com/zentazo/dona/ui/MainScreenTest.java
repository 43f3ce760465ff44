/*
 * Starts MainActivity after a login and checks the greeting, the screen each button launches, and
 * that a messaging token is registered with the controller only once across two starts. targets
 * reads the user's notification targets back through the app's own socket and waits for the reply,
 * so the checks see what the controller actually stored.
 */
package com.zentazo.dona.ui;

import static host.StartApp.start;
import static host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zentazo.dona.ui.network.MyFirebaseMessagingService;
import com.zentazo.dona.ui.ui.alarms.AlarmsActivity;
import com.zentazo.dona.ui.ui.ambiences.AmbiencesActivity;
import com.zentazo.dona.ui.ui.devicetypes.DeviceTypesActivity;
import com.zentazo.dona.ui.ui.devicetypes.DevicesActivity;
import com.zentazo.dona.ui.ui.devicetypes.RoomsActivity;
import com.zentazo.dona.ui.ui.notifications.NotificationActivity;
import com.zentazo.dona.ui.ui.selvato.SelvatoActivity;
import com.zentazo.dona.ui.ui.settings.SettingsActivity;
import com.zentazo.dona.ui.ui.surveillance.SurveillanceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.network.SocketService;
import kotlin.Unit;

/** MainActivity: the greeting, the buttons to each screen, and the notification target. */
public class MainScreenTest extends AppTest {

    @Test
    public void greetsTheUserAndEachButtonOpensItsScreen() {
        login();
        Activity main = start(new Intent(context, MainActivity.class));
        // The expected greeting ends in a space after the user name.
        assertEquals("Hello admin ", ((TextView) view(main, R.id.textHello)).getText().toString());
        assertEquals(main.getString(R.string.welcome_message_main), ((TextView) view(main, R.id.textWelcome)).getText().toString());
        // Buttons and screens are paired by index, so both arrays must keep the same length and
        // order; Favorites is expected to open DevicesActivity and Divisions RoomsActivity.
        int[] buttons = {R.id.buttonDevices, R.id.buttonDivisions, R.id.buttonFavorites, R.id.buttonAmbiances, R.id.buttonSelvaTo,
                R.id.buttonSurveillance, R.id.buttonAlarms, R.id.buttonNotifications, R.id.buttonSettings};
        Class<?>[] screens = {DeviceTypesActivity.class, RoomsActivity.class, DevicesActivity.class, AmbiencesActivity.class,
                SelvatoActivity.class, SurveillanceActivity.class, AlarmsActivity.class, NotificationActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            view(main, buttons[i]).performClick();
            // Only the started intent's class is checked; the screen itself is not created.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void registersTheNotificationTargetOnce() {
        login();
        // Creates the messaging service and hands it a new token before MainActivity starts, so
        // the first start has a token to register.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        start(new Intent(context, MainActivity.class));
        // The first start is expected to register exactly one target.
        waitFor(() -> targets().length() == 1);
        start(new Intent(context, MainActivity.class));
        // Waits a second and a half after the second start so a duplicate registration would have
        // time to arrive before the count is read.
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        JSONArray targets = targets();
        assertEquals(1, targets.length());
        assertEquals("token-1", targets.optJSONObject(0).optString("notificationId"));
    }

    /** The user's notification targets on the controller, read through the app's socket. */
    private static JSONArray targets() {
        String[] targets = {null};
        try {
            // Reads the targets whose userid equals 1.
            SocketService.Companion.sendRequest(new JSONObject().put("verb", "read").put("subject", "userNotificationTarget")
                    .put("options", new JSONObject().put("filters", new JSONObject().put("field", "userid").put("operation", "equal").put("value", 1))),
                    (reply, error) -> {
                        // The payload is the targets list as JSON text, parsed into an array once
                        // the wait below sees it.
                        targets[0] = reply.optString("payload");
                        return Unit.INSTANCE;
                    });
            waitFor(() -> targets[0] != null);
            return new JSONArray(targets[0]);
        } catch (Exception e) {
            // Checked exceptions are wrapped because targets is also called inside a waitFor
            // lambda, which cannot throw them.
            throw new AssertionError(e);
        }
    }
}
