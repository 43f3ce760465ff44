/*
 * Drives SplashActivity from a clean start and checks where it sends the user. With no saved home
 * it opens ListHousesActivity showing NoHomeFragment. With a saved home it logs in and opens
 * MainActivity only when an address answers; otherwise it opens LoginActivity. The last two tests
 * call SocketService.sendWithReconnect on a closed or missing socket: one expects the request to
 * be replayed and answered, the other expects an error once the retry count starts at 2.
 * SessionStore and SocketService are static, so each test sets up the socket and the retry count
 * it relies on.
 */
package com.zentazo.dona.ui;

import static host.StartApp.start;
import static host.StartApp.texts;
import static host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zentazo.dona.ui.ui.ipsetup.ListHousesActivity;

import org.junit.Test;

import app.dona.device.NoHomeFragment;
import app.model.ConnectionNotifier;
import app.model.Home;
import app.network.SessionStore;
import app.network.SocketService;
import kotlin.Unit;

import org.json.JSONObject;

/** The start: SplashActivity finds the saved home and logs in with it, or sends the user on. */
public class StartTest extends AppTest {

    /**
     * Each call builds a new SplashActivity, so a test can save different homes between calls and
     * see each routing decision on its own.
     */
    private Activity splash() {
        return start(new Intent(context, SplashActivity.class));
    }

    @Test
    public void firstStartWithoutHomeShowsTheNoHomeScreen() {
        // next() gives the activity the splash started; with nothing saved through
        // ConnectionNotifier it must be the house list.
        Activity next = next(splash());
        assertEquals(ListHousesActivity.class, next.getClass());
        // Checks both the flag the splash passed and that NoHomeFragment really sits in
        // R.id.container.
        assertTrue(next.getIntent().getBooleanExtra("showNoHomeFragment", false));
        assertTrue(((FragmentActivity) next).getSupportFragmentManager().findFragmentById(R.id.container) instanceof NoHomeFragment);
        assertEquals("DONA HOME", next.getTitle().toString());
        assertTrue(texts(view(next, R.id.setupButton)).size() == 1);
    }

    @Test
    public void stayConnectedLogsInWithTheLocalIpWhenTheDnsFails() {
        // The first address, localhost:1, is expected not to answer, so the login has to fall back
        // to the second one, address().
        Home home = new Home("Home", "localhost:1", false, address(), false, "admin", "admin", true, "", true);
        new ConnectionNotifier(context).save(home);
        // The saved name picks which saved home the splash loads.
        new ConnectionNotifier(context).saveHomeName("Home");
        Activity next = next(splash());
        assertEquals(MainActivity.class, next.getClass());
        assertNotNull(SessionStore.getToken());
        // The address that worked is recorded in login_prefs; here it must be the second one, not
        // localhost:1.
        assertEquals(address(), context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getString("successfulIp", null));
        assertEquals("admin", SessionStore.getCurrentUser().getName());
    }

    @Test
    public void withoutStayConnectedOrReachableAddressTheLoginScreenOpens() {
        saveHome("admin", false);
        assertEquals(LoginActivity.class, next(splash()).getClass());

        // Both localhost:1 and localhost:2 are expected not to answer, so the automatic login
        // fails and must leave no token behind.
        Home unreachable = new Home("Home", "localhost:1", false, "localhost:2", false, "admin", "admin", true, "", true);
        new ConnectionNotifier(context).save(unreachable);
        assertEquals(LoginActivity.class, next(splash()).getClass());
        assertEquals(null, SessionStore.getToken());

        // With both addresses empty there is nothing to try, and the login screen still opens.
        new ConnectionNotifier(context).save(new Home("Home", "", false, "", false, "admin", "admin", true, "", true));
        assertEquals(LoginActivity.class, next(splash()).getClass());
    }

    @Test
    public void aDroppedSocketReconnectsWithTheSavedLoginAndHandsOnTheReply() throws Exception {
        login();
        // The socket is closed and the test waits until it is really closed, so sendWithReconnect
        // must take its reconnect path instead of sending on a live socket.
        SocketService.getWebSocket().disconnect();
        waitFor(() -> !SocketService.getWebSocket().isOpen());
        // A one-element array lets the callback store its result, since a Java lambda can only
        // capture effectively final locals.
        JSONObject[] reply = {null};
        JSONObject request = new JSONObject().put("verb", "read").put("subject", "user");
        SocketService.Companion.sendWithReconnect(context, request, (response, error) -> {
            reply[0] = response;
            // The callback is a Kotlin function type, so the lambda has to return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        waitFor(() -> reply[0] != null);
        // A payload naming "admin" shows that the replayed request was sent with the saved login.
        assertEquals("admin", reply[0].getJSONArray("payload").getJSONObject(0).getString("name"));
        assertTrue(SocketService.getWebSocket().isOpen());
        // The request object carries a callback_id after sending; once the reply is handled, its
        // entry must be gone from the pending callbacks.
        assertFalse(SocketService.getPendingCallbacks().containsKey(request.getInt("callback_id")));
    }

    /** The retry count stays raised while retried requests go unanswered; at its limit the send fails. */
    @Test
    public void aSendPastTheRetryLimitFailsWithAnError() throws Exception {
        login();
        Exception[] errors = {null, null};
        SocketService.getWebSocket().disconnect();
        waitFor(() -> !SocketService.getWebSocket().isOpen());
        // The count starts at 2 before a send on the closed socket, and the test waits for the
        // callback to receive an error.
        SocketService.setRetryCount(2);
        SocketService.Companion.sendWithReconnect(context, new JSONObject().put("verb", "read").put("subject", "user"), (response, error) -> {
            errors[0] = error;
            return Unit.INSTANCE;
        });
        waitFor(() -> errors[0] != null);
        // The second round has no socket at all, which covers the path where the socket must be
        // created anew.
        SocketService.setWebSocket(null);
        SocketService.setRetryCount(2);
        SocketService.Companion.sendWithReconnect(context, new JSONObject().put("verb", "read").put("subject", "user"), (response, error) -> {
            errors[1] = error;
            return Unit.INSTANCE;
        });
        waitFor(() -> errors[1] != null);
        // After the failure the count is back to 0, so the next send starts with a fresh set of
        // retries.
        assertEquals(0, SocketService.getRetryCount());
    }
}
