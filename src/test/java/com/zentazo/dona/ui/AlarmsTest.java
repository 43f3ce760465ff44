/*
 * Drives the alarms list and one alarm's detail through the running app after login. The alarms
 * helper opens the list, detail clicks its first row and waits for the log, press arms the alarm
 * and waits for the screen to close, and answer types a password into the disarm dialog. The tests
 * cover arming, disarming with and without a password, status changes from events the controller
 * pushes, and a rejected token sending the user back to login, even when the reply arrives after
 * the detail has been left.
 */
package com.zentazo.dona.ui;

import static host.StartApp.start;
import static host.StartApp.texts;
import static host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.model.ConnectionNotifier;
import app.model.Home;
import app.network.SocketService;
import app.util.AppUtils;
import com.zentazo.dona.ui.ui.alarms.AlarmsActivity;
import controller.Controller;

/** The alarms list and an alarm's detail, against the stand-in controller's alarm 301. */
public class AlarmsTest extends AppTest {

    /** Opens the alarms screen and waits for its rows. */
    private Activity alarms() {
        Activity activity = start(new Intent(context, AlarmsActivity.class));
        // Rows fill in only after the controller replies, so the helper polls for the alarm's name
        // before any test touches the list.
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("House alarm"));
        return activity;
    }

    /** Opens the alarm's detail from its row and waits for its log. */
    private Activity detail() {
        Activity activity = alarms();
        RecyclerView rows = view(activity, R.id.recyclerView);
        // The first row is expected to be House alarm, the only alarm these tests use.
        rows.getChildAt(0).performClick();
        // The detail opens in the same activity rather than a new one, so the wait is for logList
        // to appear inside it and hold at least one row.
        waitFor(() -> activity.findViewById(R.id.logList) != null
                && ((RecyclerView) activity.findViewById(R.id.logList)).getChildCount() > 0);
        return activity;
    }

    private static String status(Activity activity) {
        return ((TextView) view(activity, R.id.alarmStatus)).getText().toString();
    }

    /** Presses the arm button and waits for the screen to close. */
    private static void press(Activity activity) {
        view(activity, R.id.armButton).performClick();
        // Arming or disarming is expected to finish the detail, so the wait ends when the activity
        // starts finishing.
        waitFor(activity::isFinishing);
    }

    @Test
    public void listsAlarmsAndOpensTheDetail() {
        login();
        Activity activity = alarms();
        assertEquals("Alarms", activity.getTitle().toString());
        // The alarm starts disarmed on every run, because each test gets a new controller.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Disarmed"));
        ((RecyclerView) view(activity, R.id.recyclerView)).getChildAt(0).performClick();
        // The list row's click swaps the detail into this activity, so the title check waits until
        // alarmStatus exists.
        waitFor(() -> activity.findViewById(R.id.alarmStatus) != null);
        assertEquals("HOUSE ALARM", activity.getTitle().toString());
    }

    @Test
    public void detailShowsStatusButtonAndLog() {
        login();
        Activity activity = detail();
        assertEquals("The alarm is disarmed", status(activity));
        assertEquals("ARM", ((TextView) view(activity, R.id.armButton)).getText().toString());
        // The wait is for all three log rows, since at least one row can show before the whole log
        // has arrived.
        waitFor(() -> ((RecyclerView) view(activity, R.id.logList)).getChildCount() == 3);
        List<String> log = texts(view(activity, R.id.logList));
        // The seeded timestamp is in seconds, so it is multiplied by 1000 to get the milliseconds
        // that Date takes.
        Date armed = new Date(Controller.seeded(1796506000) * 1000L);
        // Passing the row texts as the message shows the whole log when this check fails.
        assertTrue(log.toString(), log.contains(AppUtils.formatDateLong(armed)));
        assertTrue(log.contains(AppUtils.formatTime(armed)));
        assertTrue(log.contains("The alarm House alarm was created"));
        assertTrue(log.contains("The alarm House alarm was armed"));
        assertTrue(log.contains("The alarm House alarm was disarmed"));
    }

    @Test
    public void armPulsesTheArmOutput() {
        login();
        Activity activity = detail();
        press(activity);
        assertEquals("The alarm is armed", status(activity));
        // alarms() opens a new list activity, so this row shows the state read after the arm
        // request.
        assertTrue(texts(alarms().getWindow().getDecorView()).contains("Armed"));
    }

    @Test
    public void disarmAsksThePasswordFirst() {
        login();
        // Arming first makes the button read DISARM on the detail opened next.
        press(detail());
        Activity activity = detail();
        assertEquals("DISARM", ((TextView) view(activity, R.id.armButton)).getText().toString());
        answer(activity, "wrong");
        long end = System.currentTimeMillis() + 1000;
        // Polls until a full second has passed, giving any reply to the wrong password time to
        // land, and then checks that the screen stayed open.
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(activity.isFinishing());
        // admin matches the password on the home that login saved, so the disarm goes through and
        // the screen finishes.
        answer(activity, "admin");
        waitFor(activity::isFinishing);
        assertTrue(texts(alarms().getWindow().getDecorView()).contains("Disarmed"));
    }

    @Test
    public void disarmWithoutCodeOnDisarm() {
        login();
        press(detail());
        ConnectionNotifier homes = new ConnectionNotifier(context);
        // Selects another home on the same address whose last flag is false, so pressing disarm is
        // expected to close the screen without a password dialog.
        homes.save(new Home("No code", "", false, address(), false, "admin", "admin", true, "", false));
        homes.saveHomeName("No code");
        press(detail());
        assertTrue(texts(alarms().getWindow().getDecorView()).contains("Disarmed"));
    }

    /** Presses disarm and types the password in the dialog. */
    private static void answer(Activity activity, String password) {
        view(activity, R.id.armButton).performClick();
        // The dialog shows only after the click is handled, so the helper waits until it is both
        // present and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        // Clears the recorded dialogs so a later lookup can only find a dialog shown after this
        // point.
        ShadowDialog.reset();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * EditText found, or null; views that are not groups skip the loop.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eventsUpdateTheStatusLine() throws Exception {
        login();
        Activity activity = detail();
        // Each push acts as a log event from the controller: object 221 is expected to arm the
        // alarm, 222 to raise the alert in red, and a pulse on 121 to disarm it.
        push(221, "binaryIn", "{\"#event\": 1}");
        waitFor(() -> status(activity).equals("The alarm is armed"));
        push(222, "binaryIn", "{\"#event\": 1}");
        waitFor(() -> status(activity).equals("The alarm is on alert!"));
        assertEquals(Color.RED, ((TextView) view(activity, R.id.alarmStatus)).getCurrentTextColor());
        push(121, "pulse", "{\"#status\": 1}");
        waitFor(() -> status(activity).equals("The alarm is disarmed"));
    }

    /** Pushes an event of the object as the controller does. */
    private void push(int objectId, String subject, String params) throws Exception {
        // The date is in seconds, and params is a JSON text string rather than a nested object.
        JSONObject event = new JSONObject().put("date", System.currentTimeMillis() / 1000).put("id", 99)
                .put("objectId", objectId).put("subject", subject).put("type", 0).put("params", params);
        // Wraps the event as a masterLog request so the controller pushes it to the app over its
        // socket.
        controller.push(new JSONObject().put("request", new JSONObject().put("subject", "masterLog")
                .put("options", new JSONObject().put("object", event))));
    }

    @Test
    public void errorReplyLogsOut() {
        login();
        Activity activity = detail();
        // Replaces the token with one the controller does not accept, so the arm request gets an
        // error reply.
        app.network.SessionStore.setToken("expired");
        view(activity, R.id.armButton).performClick();
        assertEquals(LoginActivity.class, next(activity).getClass());
    }

    @Test
    public void anErrorAfterLeavingTheDetailLogsOut() throws Exception {
        login();
        Activity activity = detail();
        app.network.SessionStore.setToken("expired");
        // Blocks the app's socket reader, so the error reply to the click cannot be handled until
        // release is counted down.
        CountDownLatch release = holdReplies();
        // Counts pending callbacks before the click, so the wait below knows when the arm request
        // has been sent.
        int sent = SocketService.getPendingCallbacks().size();
        view(activity, R.id.armButton).performClick();
        waitFor(() -> SocketService.getPendingCallbacks().size() > sent);
        // Going back removes the detail before its reply is handled; the wait confirms the arm
        // button is gone.
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.armButton) == null);
        // Lets the held error reply through once the detail is gone; it must still open the login
        // screen.
        release.countDown();
        assertEquals(LoginActivity.class, next(activity).getClass());
    }
}
