/*
 * Handles the result of opening the socket connection and, if it worked, moves on to the login
 * request. A null error means success, so the username and the password as passed through
 * AppUtils.md5Hex go to SessionStore.facade.login. The reply goes to TokenCallback, which keeps
 * the same address, secure flag and outer callback.
 */
package com.zentazo.dona.ui;

import app.util.AppUtils;
import app.util.MainThread;

import app.network.SessionStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ConnectCallback extends Lambda implements Function1 {
   final String username;
   final String password;
   final SplashActivity activity;
   final String address;
   final Function1 callback;
   final boolean secure;

   ConnectCallback(String username, String password, SplashActivity activity, String address, Function1 callback, boolean secure) {
      super(1);
      this.username = username;
      this.password = password;
      this.activity = activity;
      this.address = address;
      this.callback = callback;
      this.secure = secure;
   }

   @Override
   public Object invoke(Object error) {
      this.onConnectResult((Exception)error);
      return Unit.INSTANCE;
   }

   public final void onConnectResult(Exception error) {
      // Any non-null error ends the chain here: the outer callback gets false on the main thread,
      // and no login is attempted.
      if (error != null) {
         MainThread.runOnMainThread(() -> this.callback.invoke(false));
         return;
      }

      SessionStore.facade.login(this.username, AppUtils.md5Hex(this.password), new TokenCallback(this.activity, this.callback, this.address, this.secure));
   }
}
