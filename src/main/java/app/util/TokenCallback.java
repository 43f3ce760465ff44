/*
 * Final step of the login chain: receives the token and error from the session login, stores the
 * token in SessionStore.facade only on success, then calls the caller's callback with the error or
 * null.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.network.SessionStore;

final class TokenCallback extends Lambda implements Function2 {
	final Function1 callback;
	final Exception exception;

	TokenCallback(@NonNull Function1 callback, @Nullable Exception exception) {
		super(2);
		this.callback = callback;
		this.exception = exception;
	}

	public final void handleToken(String token, @Nullable Exception e) {
		// The token must be non-null even when an error is reported, because this check runs
		// before the error branch.
		Intrinsics.checkNotNullParameter(token, "token");

		if(e != null) {
			callback.invoke(e);
		}
		else {
			SessionStore.facade.setToken(token);
			callback.invoke(null);
		}
	}

	@Override
	public Object invoke(Object token, Object error) {
		this.handleToken((String)token, (Exception)error);
		return Unit.INSTANCE;
	}
}
