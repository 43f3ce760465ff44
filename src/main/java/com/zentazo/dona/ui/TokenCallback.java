/*
 * Receives the two-argument reply of SessionStore.facade.login, a token and an exception. It moves
 * the handling to the main thread by wrapping both, together with the address, secure flag and
 * outer callback, in a SessionCreatedAction.
 */
package com.zentazo.dona.ui;

import app.util.MainThread;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class TokenCallback extends Lambda implements Function2 {
   final SplashActivity activity;
   final Function1 callback;
   final String address;
   final boolean secure;

   TokenCallback(SplashActivity activity, Function1 callback, String address, boolean secure) {
      super(2);
      this.activity = activity;
      this.callback = callback;
      this.address = address;
      this.secure = secure;
   }

   @Override
   public Object invoke(Object token, Object error) {
      // A null error means success; only in that case is the token used.
      this.onToken((String)token, (Exception)error);
      return Unit.INSTANCE;
   }

   public final void onToken(String token, Exception error) {
      MainThread.runOnMainThread(new SessionCreatedAction(error, this.activity, this.callback, token, this.address, this.secure));
   }
}
