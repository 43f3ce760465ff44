/*
 * Runs in the background through Anko's doAsync and chooses how to log in with the saved home.
 * With no home at all it switches to the UI thread to open the house list. With a selected home
 * whose stay-connected flag is true, it connects to the DNS address, or to the local IP when no
 * DNS is set. In every other case it opens LoginActivity.
 */
package com.zentazo.dona.ui;

import android.util.Log;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.model.Home;
import app.model.ConnectionNotifier;

final class StartAutoLoginCallback extends Lambda implements Function1 {
   final SplashActivity activity;

   StartAutoLoginCallback(SplashActivity activity) {
      super(1);
      this.activity = activity;
   }

   @Override
   public Object invoke(Object asyncContext) {
      this.loginWithSavedHome((AnkoAsyncContext)asyncContext);
      return Unit.INSTANCE;
   }

   public final void loginWithSavedHome(final AnkoAsyncContext asyncContext) {
      Home home = new ConnectionNotifier(this.activity).getSelectedHome();
      // Two separate ConnectionNotifier instances are used: one reads the selected home and the
      // other checks that a home exists.
      if (!new ConnectionNotifier(this.activity).hasHome()) {
         AsyncKt.uiThread(asyncContext, new NoHomeRedirectCallback(this.activity));
      } else if (home != null && Boolean.TRUE.equals(home.getStayConnected())) {
         String dns = home.getDns();
         String localIp = home.getLocalIp();
         String username = home.getUsername();
         if (username == null) {
            // Missing credentials become empty strings, so the login chain gets no null username
            // or password.
            username = "";
         }
         String password = home.getPassword();
         if (password == null) {
            password = "";
         }
         boolean secure;
         Function1 callback;
         String address;
         // The DNS address is tried first; the local IP is only used directly when no DNS is set
         if (dns != null && dns.length() != 0) {
            Log.d(SplashActivity.getLogTag(this.activity), "Connecting with DNS: " + dns);
            Boolean secureDns = home.getSecureDns();
            // A null secure setting defaults to true, so a home with a DNS address and no
            // secure-DNS value connects securely through DnsLoginCallback.
            secure = secureDns != null ? secureDns : true;
            callback = new DnsLoginCallback(localIp, this.activity, home, username, password);
            address = dns;
         } else {
            if (localIp == null || localIp.length() == 0) {
               SplashActivity.redirectToLogin(this.activity);
               return;
            }
            Log.d(SplashActivity.getLogTag(this.activity), "Connecting with local IP: " + localIp);
            Boolean secureLocalIp = home.getSecureLocalIp();
            secure = secureLocalIp != null ? secureLocalIp : true;
            callback = new LocalIpLoginCallback(this.activity);
            address = localIp;
         }
         this.activity.connectAndLogin(address, secure, username, password, callback);
      } else {
         Log.d(SplashActivity.getLogTag(this.activity), "Stay connected option disabled, redirecting to LoginActivity");
         SplashActivity.redirectToLogin(this.activity);
      }
   }
}
