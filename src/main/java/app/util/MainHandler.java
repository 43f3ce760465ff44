/*
 * Holds one Handler bound to the main looper, created once in the static initializer and shared by
 * every caller.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

final class MainHandler {
	public static final MainHandler INSTANCE = new MainHandler();

	@NonNull
	private static final Handler handler;

	@NonNull
	public final Handler getHandler() {
		return handler;
	}

	private MainHandler() {
	}

	static {
		handler = new Handler(Looper.getMainLooper());
	}
}
