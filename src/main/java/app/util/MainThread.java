/*
 * Posts a function onto the main thread's message queue through the shared MainHandler, so it runs
 * later on that thread, even when called from it.
 */
package app.util;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class MainThread {
	public static final void runOnMainThread(@NonNull Function0 function) {
		Intrinsics.checkNotNullParameter(function, "function");
		MainHandler.INSTANCE.getHandler().post(() -> invokeFunction(function));
	}

	private static final void invokeFunction(Function0 function) {
		Intrinsics.checkNotNullParameter(function, "$function");
		function.invoke();
	}
}
