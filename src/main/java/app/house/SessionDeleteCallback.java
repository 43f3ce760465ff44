/*
 * Handles the reply to the session-delete request that SettingsFragment sends. If the call
 * reported an exception it picks the failure handler, otherwise the success handler, and passes it
 * to Anko's uiThread so the follow-up runs on the main thread.
 */
package app.house;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import org.json.JSONObject;

class SessionDeleteCallback extends Lambda implements Function2 {
	final AnkoAsyncContext asyncContext;
	final SettingsFragment fragment;
	final Context appContext;

	SessionDeleteCallback(AnkoAsyncContext asyncContext, SettingsFragment fragment, Context appContext) {
		super(2);
		this.asyncContext = asyncContext;
		this.fragment = fragment;
		this.appContext = appContext;
	}

	public final void onResult(JSONObject jsonObject, Exception e) {
		// Only the exception decides the branch, and the JSON reply is never read, so a non-null
		// exception wins even when a reply object also arrives.
		Function1 resultHandler = e != null ? new SessionDeleteFailureHandler(this.fragment, this.appContext) : new SessionDeleteSuccessHandler(this.fragment, this.appContext);
		AsyncKt.uiThread(this.asyncContext, resultHandler);
	}

	@Override
	public Object invoke(Object jsonObject, Object e) {
		this.onResult((JSONObject)jsonObject, (Exception)e);
		return Unit.INSTANCE;
	}
}
