/*
 * Reacts to the result of a login made through the home's DNS address. On failure it retries
 * against the home's local IP and hands that result to LocalIpFailureCallback, or opens
 * LoginActivity when no local IP is set. On success it does nothing, because SessionCreatedAction
 * has already opened MainActivity.
 */
package com.zentazo.dona.ui;

import android.util.Log;

import app.model.Home;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DnsLoginCallback extends Lambda implements Function1 {
   final String localIp;
   final SplashActivity activity;
   final Home home;
   final String username;
   final String password;

   DnsLoginCallback(String localIp, SplashActivity activity, Home home, String username, String password) {
      super(1);
      this.localIp = localIp;
      this.activity = activity;
      this.home = home;
      this.username = username;
      this.password = password;
   }

   @Override
   public Object invoke(Object success) {
      // The argument is unboxed, so it must be a non-null Boolean.
      this.onDnsResult((Boolean)success);
      return Unit.INSTANCE;
   }

   public final void onDnsResult(final boolean success) {
      // Falls back to the local IP when the DNS login fails and a local IP is known
      if (!success && this.localIp != null && this.localIp.length() != 0) {
         Log.d(SplashActivity.getLogTag(this.activity), "DNS connection failed, attempting with local IP: " + this.localIp);
         Boolean secureLocalIp = this.home.getSecureLocalIp();
         // A missing secure-local-IP setting defaults to true.
         this.activity.connectAndLogin(this.localIp, secureLocalIp != null ? secureLocalIp : true, this.username, this.password, new LocalIpFailureCallback(this.activity));
      } else if (!success) {
         Log.d(SplashActivity.getLogTag(this.activity), "Login failed with DNS, redirecting to LoginActivity");
         SplashActivity.redirectToLogin(this.activity);
      }

   }
}
