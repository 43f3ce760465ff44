package com.zentazo.dona.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.zentazo.dona.ui.models.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.model.ConnectionNotifier;
import app.model.Home;
import app.network.SessionStore;
import app.network.SocketService;
import app.util.AppUtils;
import controller.Controller;

import static host.StartApp.installProviders;
import static host.StartApp.start;
import static host.StartApp.waitFor;

/**
 * Runs the app's own classes against a stand-in controller on a free port: each test starts with
 * no saved home, no session and no socket, as a fresh install does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Controller controller;
    protected Context context;

    @Before
    public void startController() throws Exception {
        controller = Controller.start(0);
        context = RuntimeEnvironment.getApplication();
        installProviders(context);
        AppDatabase.setInstance(null);
        SessionStore.setToken(null);
        SessionStore.setCurrentUser(null);
        SocketService.setWebSocket(null);
        SocketService.getEventListeners().clear();
        SocketService.getValueListeners().clear();
        SocketService.getGeneralListeners().clear();
    }

    @After
    public void stopController() {
        if (SocketService.getWebSocket() != null) {
            SocketService.getWebSocket().disconnect();
        }
        controller.stop();
    }

    /** The stand-in controller's address, as a home stores it. */
    protected String address() {
        return "localhost:" + controller.getPort();
    }

    /** Saves and selects a home on the stand-in controller's address. */
    protected Home saveHome(String password, boolean stayConnected) {
        Home home = new Home("Home", "", false, address(), false, "admin", password, stayConnected, "", true);
        ConnectionNotifier notifier = new ConnectionNotifier(context);
        notifier.save(home);
        notifier.saveHomeName(home.getName());
        return home;
    }

    /** Logs in as the app does and stores the address that worked, as LoginActivity does. */
    protected void login() {
        saveHome("admin", true);
        AppUtils.login(address(), "admin", "admin", false, error -> kotlin.Unit.INSTANCE);
        waitFor(() -> SessionStore.getToken() != null);
        context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit()
                .putString("successfulIp", address()).putBoolean("successfulSecureIp", false).commit();
    }

    /**
     * Holds the app's socket reader on a frame pushed to it until the returned latch is counted
     * down, so that the replies that come meanwhile wait behind it.
     */
    protected CountDownLatch holdReplies() throws Exception {
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        SocketService.getValueListeners().add((id, value) -> {
            if (id == 0) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return kotlin.Unit.INSTANCE;
        });
        controller.push(new JSONObject().put("request", new JSONObject().put("subject", "pulse")
                .put("options", new JSONObject().put("object", new JSONObject().put("id", 0).put("status", 0)))));
        waitFor(() -> held.getCount() == 0);
        return release;
    }

    /** Waits for the activity to start another one and starts it the way Android does. */
    public static Activity next(Activity from) {
        Intent[] intent = {null};
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(intent[0]);
    }

    protected static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
