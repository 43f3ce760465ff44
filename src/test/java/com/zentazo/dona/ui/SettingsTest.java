/*
 * Exercises the settings screen: the homes manager's list and form for adding, editing with a
 * password check, and deleting, the IP setup and open-URL rows, deleting the session, and choosing
 * external apps that decide which main-screen buttons show. The helpers open settings or its homes
 * list, follow each click with a waitFor call, find the showing dialog and its first text field,
 * and open the form of the first listed home. findHome selects a home by name before reading it
 * back, so every call also changes the selected home.
 */
package com.zentazo.dona.ui;

import static host.StartApp.start;
import static host.StartApp.texts;
import static host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zentazo.dona.ui.ui.ipsetup.IpSetupActivity;
import com.zentazo.dona.ui.ui.ipsetup.ListHousesActivity;
import com.zentazo.dona.ui.ui.settings.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.ConnectionNotifier;
import app.model.Home;
import app.network.SessionStore;
import app.network.SocketService;

/**
 * Each test starts from AppTest's empty state, so any home a test needs is saved before the screen
 * that lists it opens.
 */
public class SettingsTest extends AppTest {

    private Activity settings() {
        return start(new Intent(context, SettingsActivity.class));
    }

    private Activity homes() {
        Activity activity = settings();
        // The homes list opens inside the settings activity, so the wait looks for its
        // RecyclerView in the same activity.
        click(view(activity, R.id.housesLayout));
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null && texts(view(activity, R.id.recyclerView)).size() > 0);
        return activity;
    }

    private static void click(View view) {
        view.performClick();
        waitFor(() -> true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search through children before the view itself, returning the first EditText
     * found, or null.
     */
    private static EditText editText(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    private static void openRow(Activity activity) {
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null && ((ViewGroup) activity.findViewById(R.id.recyclerView)).getChildCount() > 0);
        click(((ViewGroup) view(activity, R.id.recyclerView)).getChildAt(0));
        // The form is open once its save button exists.
        waitFor(() -> activity.findViewById(R.id.saveButton) != null);
    }

    private Home findHome(String name) {
        // Selecting the name first is what makes getHome return that home; for a name never saved,
        // the test expects null.
        new ConnectionNotifier(context).saveHomeName(name);
        return new ConnectionNotifier(context).getHome();
    }

    @Test
    public void homesManagerListsHomesAndOpensTheForm() {
        saveHome("admin", true);
        // Villa has both a DNS name and a local IP, which its row is expected to join with two
        // spaces, a bar and two spaces.
        new ConnectionNotifier(context).save(new Home("Villa", "villa.example", true, "10.0.0.9", false, "admin", "", false, "", true));
        Activity activity = homes();
        waitFor(() -> texts(view(activity, R.id.recyclerView)).size() == 4);
        // Each home gives two texts, its name and its address line, so two homes make the four
        // texts.
        assertEquals(java.util.List.of("Home", address(), "Villa", "10.0.0.9  |  villa.example"), texts(view(activity, R.id.recyclerView)));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_add));
        shadowOf(activity).clickMenuItem(R.id.item_add);
        waitFor(() -> activity.findViewById(R.id.saveButton) != null);
        // In add mode the form hides delete; a home opened from its row shows it, as checked a few
        // lines down.
        assertEquals(View.GONE, view(activity, R.id.deleteButton).getVisibility());
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.saveButton) == null);
        openRow(activity);
        assertEquals("Home", ((EditText) view(activity, R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, view(activity, R.id.deleteButton).getVisibility());

        // The login screen's list-houses button opens ListHousesActivity, whose menu is expected
        // to have item_add but not action_add.
        Activity login = start(new Intent(context, LoginActivity.class));
        click(view(login, R.id.listHousesButton));
        Activity list = next(login);
        assertEquals(ListHousesActivity.class, list.getClass());
        waitFor(() -> texts(view(list, R.id.recyclerView)).contains("Home"));
        assertNotNull(shadowOf(list).getOptionsMenu().findItem(R.id.item_add));
        assertNull(shadowOf(list).getOptionsMenu().findItem(R.id.action_add));
    }

    @Test
    public void addModeSavesEveryFieldAndOpensLogin() {
        saveHome("admin", true);
        Activity activity = homes();
        shadowOf(activity).clickMenuItem(R.id.item_add);
        waitFor(() -> activity.findViewById(R.id.saveButton) != null);
        type(activity, R.id.name, "Beach");
        type(activity, R.id.dns, "beach.example");
        ((CheckBox) view(activity, R.id.secureDnsCheckBox)).setChecked(true);
        // With a DNS name, no local IP and no credentials typed yet, the first save is expected to
        // show a dialog and store nothing.
        type(activity, R.id.localIp, "");
        click(view(activity, R.id.saveButton));
        assertTrue(dialog().isShowing());
        assertNull(findHome("Beach"));

        // Confirming the dialog leaves the form open, so the credentials can be typed and saved
        // again.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        type(activity, R.id.username, "admin");
        type(activity, R.id.password, "secret");
        ((CheckBox) view(activity, R.id.codeOnDisarmCheckBox)).setChecked(false);
        click(view(activity, R.id.saveButton));
        assertEquals(LoginActivity.class, next(activity).getClass());
        // The empty local IP is expected to be stored as null in both IP arguments, with the DNS
        // and its secure flag kept.
        assertEquals(new Home("Beach", "beach.example", true, null, null, "admin", "secret", false, "", false), findHome("Beach"));
    }

    @Test
    public void editModeAsksThePasswordUnlessCodeOnDisarmWithoutStayConnected() {
        saveHome("admin", true);
        Activity activity = homes();
        openRow(activity);
        type(activity, R.id.username, "guest");
        // Changing the username in edit mode asks for the password before saving; a wrong answer
        // shows a toast and leaves the username unchanged.
        click(view(activity, R.id.saveButton));
        editText(dialog().getWindow().getDecorView()).setText("wrong");
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Wrong password!", ShadowToast.getTextOfLatestToast());
        assertEquals("admin", findHome("Home").getUsername());

        click(view(activity, R.id.saveButton));
        editText(dialog().getWindow().getDecorView()).setText("admin");
        // admin matches the saved password, so the new username is written; the wait allows for
        // the save finishing later.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "guest".equals(findHome("Home").getUsername()));

        openRow(activity);
        ((CheckBox) view(activity, R.id.stayConnectedCheckBox)).setChecked(false);
        type(activity, R.id.dns, "home.example");
        click(view(activity, R.id.saveButton));
        waitFor(() -> "home.example".equals(findHome("Home").getDns()));
    }

    @Test
    public void deleteAsksThenRemovesTheHome() {
        saveHome("admin", true);
        Activity activity = homes();
        openRow(activity);
        click(view(activity, R.id.deleteButton));
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the delete dialog is expected to leave no selected home.
        waitFor(() -> !new ConnectionNotifier(context).hasHome());
    }

    @Test
    public void ipSetupRowOpensIpSetup() {
        Activity activity = settings();
        click(view(activity, R.id.ipSetupLayout));
        assertEquals(IpSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openUrlUsesTheDnsWhenSetAndTheLocalIpOtherwise() {
        Activity noHome = settings();
        click(view(noHome, R.id.openUrlLayout));
        // With no saved home, open URL starts nothing.
        assertNull(shadowOf(noHome).getNextStartedActivity());
        saveHome("admin", true);
        Activity activity = settings();
        click(view(activity, R.id.openUrlLayout));
        // With no DNS name, the URL is built from the local IP over plain http.
        assertEquals("http://" + address(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Overwrites the home with a DNS name and its secure flag set, so the URL switches to
        // https on that name.
        new ConnectionNotifier(context).save(new Home("Home", "home.example", true, address(), false, "admin", "admin", true, "", true));
        click(view(activity, R.id.openUrlLayout));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://home.example", intent.getDataString());
        // Null DNS and null secure flag fall back to the local IP over http.
        new ConnectionNotifier(context).save(new Home("Home", null, null, address(), false, "admin", "admin", true, "", true));
        click(view(activity, R.id.openUrlLayout));
        assertEquals("http://" + address(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void deleteSessionLogsOutOnSuccessAndFailure() throws Exception {
        login();
        String token = SessionStore.getToken();
        Activity activity = settings();
        // Deleting the session is expected to open login and clear the stored token.
        click(view(activity, R.id.deleteSessionLayout));
        assertEquals(LoginActivity.class, next(activity).getClass());
        assertNull(SessionStore.getToken());
        // Restores the old token and sends a session request with it; the error reply shows the
        // controller no longer accepts that token.
        SessionStore.setToken(token);
        Exception[] error = {null};
        SocketService.Companion.sendRequest(new JSONObject().put("verb", "action").put("subject", "session")
                .put("options", new JSONObject().put("token", token)), (reply, e) -> {
            error[0] = e;
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> error[0] != null);

        Activity again = settings();
        // The token is now one the controller refuses, so this delete fails and is still expected
        // to open login and finish settings.
        click(view(again, R.id.deleteSessionLayout));
        assertEquals(LoginActivity.class, next(again).getClass());
        assertTrue(again.isFinishing());
    }

    /**
     * Registers an activity named after the package as a launcher entry in the package manager, so
     * the app choosers list it as an installed app.
     */
    private void install(String pkg) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Opens the row's chooser and clicks every list item whose text starts with the package name,
     * directly on the ListView.
     */
    private static void pick(Activity activity, int row, String pkg) {
        click(view(activity, row));
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(pkg)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void externalAppsAreStoredAndShapeTheMainButtons() throws Exception {
        install("org.example.sound");
        install("org.example.climate");
        login();
        // Builds MainActivity through a controller so it can be paused and resumed later to pick
        // up the apps chosen in settings.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // With no apps chosen yet, the sound button and both climate buttons are hidden.
        for (int id : new int[] {R.id.buttonSound, R.id.buttonClimateControl1, R.id.buttonClimateControl2}) {
            assertEquals(View.GONE, view(activity, id).getVisibility());
        }
        click(view(activity, R.id.buttonSettings));
        Activity settings = next(activity);
        int[] rows = {R.id.selvatoAppLayout, R.id.surveillanceAppLayout, R.id.alarmAppLayout, R.id.soundAppLayout, R.id.climatizationAppLayout};
        int[] labels = {R.id.selvatoAppText, R.id.surveillanceAppText, R.id.alarmAppText, R.id.soundAppText, R.id.climatizationAppText};
        // For each row, choosing the sound app sets its label, and the chooser's negative button
        // clears it back to a label starting with Choose.
        for (int i = 0; i < rows.length; i++) {
            pick(settings, rows[i], "org.example.sound");
            assertEquals("org.example.sound", ((TextView) view(settings, labels[i])).getText().toString());
            click(view(settings, rows[i]));
            click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
            assertTrue(((TextView) view(settings, labels[i])).getText().toString().startsWith("Choose"));
        }
        // Only the sound and climate rows keep a choice; the other three were cleared in the loop.
        pick(settings, R.id.soundAppLayout, "org.example.sound");
        pick(settings, R.id.climatizationAppLayout, "org.example.climate");

        // Pausing and resuming makes MainActivity read the stored choices again.
        main.pause().resume();
        // Surveillance and alarms are expected to show even with no app chosen for them, while
        // SelvaTo stays hidden and only the second climate button appears.
        int[] shown = {R.id.buttonSound, R.id.buttonSurveillance, R.id.buttonAlarms, R.id.buttonClimateControl2};
        for (int id : shown) {
            assertEquals(View.VISIBLE, view(activity, id).getVisibility());
        }
        assertEquals(View.GONE, view(activity, R.id.buttonSelvaTo).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.buttonClimateControl1).getVisibility());
        // Drops the settings launch queued earlier, so the next read returns the launch from the
        // sound button.
        shadowOf(activity).clearNextStartedActivities();
        click(view(activity, R.id.buttonSound));
        // Each button is expected to launch the package chosen for it in settings.
        assertEquals("org.example.sound", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        view(activity, R.id.buttonClimateControl2).performClick();
        assertEquals("org.example.climate", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
