/*
 * Wraps the callback for the session-resume reply. It passes the data with a null error, or an
 * empty JSONObject with the exception on failure.
 */
package app.network;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ResumeCallback extends Lambda implements Function2 {
    ResumeCallback(Function2 callback) {
        super(2);
        this.callback = callback;
    }

    public final void deliver(JSONObject data, Exception e) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (e != null) {
            callback.invoke(new JSONObject(), e);
            return;
        }
        callback.invoke(data, null);
    }

    final Function2 callback;

    @Override
    public Object invoke(Object data, Object e) {
        this.deliver((JSONObject) data, (Exception) e);
        return Unit.INSTANCE;
    }
}
