/*
 * Drives LoginActivity against a running controller. loginScreen saves a home with an empty
 * password and opens the form, and error returns the login error text only while it is visible.
 * The tests cover the form filled from the saved home, refusing empty fields and a missing address
 * before connecting, a wrong password, a successful login that stores the address and the
 * remembered password, and the home picker.
 */
package com.zentazo.dona.ui;

import static host.StartApp.start;
import static host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.model.ConnectionNotifier;
import app.model.Home;
import app.network.SessionStore;

/** LoginActivity: the saved home's fields, the checks before connecting, and the login itself. */
public class LoginTest extends AppTest {

    private Activity loginScreen() {
        // An empty password and stayConnected off leave the password field blank, so each test
        // types its own or tests the empty-field check.
        saveHome("", false);
        Activity login = start(new Intent(context, LoginActivity.class));
        // The form is filled after the activity starts, so the helper waits for the home name to
        // appear.
        waitFor(() -> ((TextView) view(login, R.id.homeName)).getText().length() > 0);
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private static String error(Activity activity) {
        TextView error = view(activity, R.id.loginError);
        // Returns null while the error is hidden, so a hidden error and an empty error text are
        // told apart.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void theSavedHomeFillsTheFormAndEmptyFieldsAreRefused() {
        Activity login = loginScreen();
        assertEquals("Home", ((TextView) view(login, R.id.homeName)).getText().toString());
        assertEquals("admin", ((EditText) view(login, R.id.username)).getText().toString());
        // The password is still empty, so connect is expected to stop at the field check and start
        // no activity.
        view(login, R.id.connectButton).performClick();
        assertEquals(login.getString(R.string.all_fields_must), error(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aHomeWithoutAnAddressIsRefusedBeforeConnecting() {
        // The home's address is empty, so connect is expected to fail with incorrect_login without
        // any dialog being shown.
        new ConnectionNotifier(context).save(new Home("Home", "", false, "", false, "admin", "admin", false, "", true));
        new ConnectionNotifier(context).saveHomeName("Home");
        Activity login = start(new Intent(context, LoginActivity.class));
        waitFor(() -> ((TextView) view(login, R.id.homeName)).getText().length() > 0);
        view(login, R.id.connectButton).performClick();
        assertEquals(login.getString(R.string.incorrect_login), error(login));
        // Passes both when no dialog was ever shown and when the latest one is already closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Activity login = loginScreen();
        type(login, R.id.password, "wrong");
        view(login, R.id.connectButton).performClick();
        // The refusal comes only after the controller's reply, so the test polls for the error; no
        // token may be stored.
        waitFor(() -> login.getString(R.string.wrong_user_name).equals(error(login)));
        assertNull(SessionStore.getToken());
    }

    @Test
    public void theRightPasswordOpensTheMainScreenAndIsRememberedWhenAsked() {
        Activity login = loginScreen();
        type(login, R.id.password, "admin");
        ((CheckBox) view(login, R.id.rememberPassword)).setChecked(true);
        view(login, R.id.connectButton).performClick();
        assertEquals(MainActivity.class, next(login).getClass());
        // A successful login is expected to store the address that worked under successfulIp.
        assertEquals(address(), context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getString("successfulIp", null));
        assertEquals("admin", new ConnectionNotifier(context).getHome().getPassword());
    }

    @Test
    public void theHomePickerListsTheSavedHomes() {
        Activity login = loginScreen();
        // The second home is saved after the screen opened, so the count of 2 shows that the
        // picker reads the saved homes on each tap.
        new ConnectionNotifier(context).save(new Home("Cottage", "", false, address(), false, "guest", "", false, "", true));
        view(login, R.id.selectHomeButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getListView().getAdapter().getCount());
        // Picking index 1 selects Cottage, and the form is expected to refill with its username,
        // guest.
        shadowOf(picker.getListView()).performItemClick(1);
        waitFor(() -> ((TextView) view(login, R.id.homeName)).getText().toString().equals("Cottage"));
        assertEquals("guest", ((EditText) view(login, R.id.username)).getText().toString());
        assertTrue(picker.getListView().getAdapter().getItem(0).toString().equals("Home"));
    }

    @Test
    public void theHomePickerShowsOncePerTap() throws Exception {
        Activity login = loginScreen();
        view(login, R.id.selectHomeButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        new ConnectionNotifier(context).save(new Home("Cottage", "", false, address(), false, "guest", "", false, "", true));
        view(login, R.id.selectHomeButton).performClick();
        // The second tap's picker must list both homes, which shows it was built after Cottage was
        // saved.
        waitFor(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount() == 2);
        // Sleeps half a second and calls waitFor once more, so a late extra dialog from either tap
        // would still be counted.
        Thread.sleep(500);
        waitFor(() -> true);
        // One dialog per tap: the dismissed first picker and the second one, with no duplicate.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
