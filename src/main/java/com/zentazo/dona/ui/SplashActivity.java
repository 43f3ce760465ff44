/*
 * Splash screen that decides where the app starts. About one second after each resume it checks
 * SessionStore for a token. With a token it opens MainActivity; without one it starts an
 * auto-login in the background, which reads the saved home and hands a connect-and-login chain to
 * SocketService. The static helpers let the callback classes reach private members.
 */
package com.zentazo.dona.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.network.SessionStore;
import app.network.SocketService;

import org.jetbrains.anko.AsyncKt;



import kotlin.jvm.functions.Function1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class SplashActivity extends AppCompatActivity {
    private final String logTag = "SplashActivity";
    /**
     * Views found by id are cached here so that repeated lookups skip findViewById.
     */
    public Map viewCache = new LinkedHashMap();
    /**
     * A new timer is created in each onResume and cancelled in onPause.
     */
    private Timer loginTimer;

    public final void connectAndLogin(final String address, final boolean secure, final String username, final String password, final Function1 callback) {
        // ConnectCallback keeps every argument so that later steps can log in, save the address
        // and report to callback.
        SocketService.Companion.connect(address, secure, new ConnectCallback(username, password, this, address, callback, secure));
    }

    private final void startAutoLogin() {
        AsyncKt.doAsync(this, null, new StartAutoLoginCallback(this));
    }

    public static final void attemptLogin(final SplashActivity activity) {
        activity.startAutoLogin();
    }

    private final void openLoginActivity() {
        Log.d(this.logTag, "Redirecting to LoginActivity");
        this.startActivity(new Intent(this, LoginActivity.class));
        this.finish();
    }

    public static final void redirectToLogin(final SplashActivity activity) {
        activity.openLoginActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.findCachedViewById(R.id.progressBar).setVisibility(View.VISIBLE);

        (this.loginTimer = new Timer("login", false)).schedule(new TimerTask() {
            @Override
            public void run() {
                SessionStore.Facade sessionStore = SessionStore.facade;
                boolean hasToken = true;
                // A null token and an empty token both count as not logged in.
                if (sessionStore.getToken() == null || sessionStore.getToken().length() == 0) {
                    hasToken = false;
                }

                if (hasToken) {
                    Log.d(getLogTag(SplashActivity.this), "User already logged in, redirecting to MainActivity");
                    final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                } else {
                    Log.d(getLogTag(SplashActivity.this), "User not logged in, attempting login");
                    SplashActivity.attemptLogin(SplashActivity.this);
                }
            }
        }, 1000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops the pending check if the screen is left within the one-second delay; a
        // task that is already running is not interrupted.
        this.loginTimer.cancel();
    }

    public View findCachedViewById(final int id) {
        Object value = viewCache.get(id);
        if (value == null) {
            View view = this.findViewById(id);
            // Missing views are not cached, so later calls look them up again.
            if (view == null) {
                return null;
            }

            viewCache.put(id, view);
            value = view;
        }

        return (View)value;
    }

    public static final String getLogTag(final SplashActivity activity) {
        return activity.logTag;
    }
}
