/*
 * Success branch picked by SessionDeleteCallback when no exception comes back. On the UI thread it
 * calls AppUtils.logout with the stored context and the fragment's activity, which is the same
 * step the failure branch takes.
 */
package app.house;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

class SessionDeleteSuccessHandler extends Lambda implements Function1 {
	final SettingsFragment fragment;
	final Context appContext;

	SessionDeleteSuccessHandler(SettingsFragment fragment, Context appContext) {
		super(1);
		this.fragment = fragment;
		this.appContext = appContext;
	}

	public final void handle(SettingsFragment it) {
		FragmentActivity activity = this.fragment.getActivity();
		// A detached fragment has no activity, so in that case the logout is skipped.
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
