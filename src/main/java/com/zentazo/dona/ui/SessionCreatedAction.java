/*
 * Runs on the main thread once the login request has answered, and turns that answer into
 * navigation. A null exception means a token was produced: it is stored in SessionStore.facade,
 * the address and its secure flag are saved to login_prefs, MainActivity is opened and the outer
 * callback gets true. Any exception opens LoginActivity instead and reports false.
 */
package com.zentazo.dona.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import app.network.SessionStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SessionCreatedAction extends Lambda implements Function0 {
   final Exception exception;
   final SplashActivity activity;
   final Function1 callback;
   final String token;
   final String address;
   final boolean secure;

   SessionCreatedAction(Exception exception, SplashActivity activity, Function1 callback, String token, String address, boolean secure) {
      super(0);
      this.exception = exception;
      this.activity = activity;
      this.callback = callback;
      this.token = token;
      this.address = address;
      this.secure = secure;
   }

   @Override
   public Object invoke() {
      this.onSessionCreated();
      return Unit.INSTANCE;
   }

   public final void onSessionCreated() {
      Intent intent;
      if (this.exception != null) {
         Log.d(SplashActivity.getLogTag(this.activity), "Session creation failed, redirecting to LoginActivity");
         intent = new Intent(this.activity, LoginActivity.class);
         this.activity.startActivity(intent);
         this.activity.finish();
         // On failure the callback learns the result only after LoginActivity has been started and
         // the splash screen finished.
         this.callback.invoke(false);
      } else {
         SessionStore.facade.setToken(this.token);
         Log.d(SplashActivity.getLogTag(this.activity), "Session created successfully, redirecting to MainActivity");
         intent = new Intent(this.activity, MainActivity.class);
         // Remembers the address that worked for the next start
         SharedPreferences preferences = this.activity.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = preferences.edit();
         editor.putString("successfulIp", this.address);
         editor.putBoolean("successfulSecureIp", this.secure);
         // apply() writes in the background, so saving does not block the main thread.
         editor.apply();
         this.activity.startActivity(intent);
         this.callback.invoke(true);
         this.activity.finish();
      }

   }
}
