/*
 * Reacts to a successful socket connection. It logs the address, opens LoginActivity, finishes the
 * splash screen and then reports true to the outer callback. Unlike SessionCreatedAction it stores
 * no token and saves no preferences, so the user still has to sign in.
 */
package com.zentazo.dona.ui;

import android.content.Intent;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SocketConnectedAction extends Lambda implements Function0 {
   final SplashActivity activity;
   final String address;
   final Function1 callback;

   SocketConnectedAction(SplashActivity activity, String address, Function1 callback) {
      super(0);
      this.activity = activity;
      this.address = address;
      this.callback = callback;
   }

   @Override
   public Object invoke() {
      this.onSocketConnected();
      return Unit.INSTANCE;
   }

   public final void onSocketConnected() {
      Log.d(SplashActivity.getLogTag(this.activity), "Socket connection successful with " + this.address + ", redirecting to LoginActivity");
      Intent intent = new Intent(this.activity, LoginActivity.class);
      this.activity.startActivity(intent);
      this.activity.finish();
      this.callback.invoke(true);
   }
}
