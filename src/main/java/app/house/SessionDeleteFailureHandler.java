/*
 * Failure branch picked by SessionDeleteCallback when the delete request ends with an exception.
 * On the UI thread it logs the user out through AppUtils, using the stored application context and
 * the fragment's current activity.
 */
package app.house;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

class SessionDeleteFailureHandler extends Lambda implements Function1 {
	final SettingsFragment fragment;
	final Context appContext;

	SessionDeleteFailureHandler(SettingsFragment fragment, Context appContext) {
		super(1);
		this.fragment = fragment;
		this.appContext = appContext;
	}

	public final void handle(SettingsFragment it) {
		FragmentActivity activity = this.fragment.getActivity();
		// getActivity() returns null once the fragment is detached, and then no logout is
		// attempted.
		if (activity != null) {
			AppUtils.logout(this.appContext, activity);
		}

	}

	@Override
	public Object invoke(Object it) {
		this.handle((SettingsFragment)it);
		return Unit.INSTANCE;
	}
}
