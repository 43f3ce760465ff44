/*
 * Runs on the UI thread when no home is saved. It opens ListHousesActivity with the
 * showNoHomeFragment extra set to true, then finishes the splash screen.
 */
package com.zentazo.dona.ui;

import android.content.Intent;
import android.util.Log;

import com.zentazo.dona.ui.ui.ipsetup.ListHousesActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoHomeRedirectCallback extends Lambda implements Function1 {
   final SplashActivity activity;

   NoHomeRedirectCallback(SplashActivity activity) {
      super(1);
      this.activity = activity;
   }

   @Override
   public Object invoke(Object splash) {
      this.onNoHome((SplashActivity)splash);
      return Unit.INSTANCE;
   }

   /**
    * The activity passed in is ignored; logging, starting and finishing all use the captured
    * activity field instead.
    */
   public final void onNoHome(final SplashActivity splash) {
      Log.d(SplashActivity.getLogTag(this.activity), "No home found, redirecting to ListHousesActivity");
      final Intent intent = new Intent(this.activity, ListHousesActivity.class);
      intent.putExtra("showNoHomeFragment", true);
      this.activity.startActivity(intent);
      this.activity.finish();
   }
}
