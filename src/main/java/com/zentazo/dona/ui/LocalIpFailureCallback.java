/*
 * Last step of the fallback from DNS to local IP: if the local IP login also fails, the user is
 * sent to LoginActivity. Success is ignored because SessionCreatedAction has already moved on to
 * MainActivity.
 */
package com.zentazo.dona.ui;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class LocalIpFailureCallback extends Lambda implements Function1 {
   final SplashActivity activity;

   LocalIpFailureCallback(SplashActivity activity) {
      super(1);
      this.activity = activity;
   }

   @Override
   public Object invoke(Object success) {
      // Unboxing requires a non-null Boolean.
      this.onLocalIpFailureResult((Boolean)success);
      return Unit.INSTANCE;
   }

   public final void onLocalIpFailureResult(final boolean success) {
      if (!success) {
         Log.d(SplashActivity.getLogTag(this.activity), "Login failed with both DNS and local IP, redirecting to LoginActivity");
         SplashActivity.redirectToLogin(this.activity);
      }

   }
}
