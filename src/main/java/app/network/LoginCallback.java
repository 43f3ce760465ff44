/*
 * Wraps the caller's callback for the session-create reply. On error it passes an empty JSONObject
 * with the exception; otherwise it passes the reply data and a null error.
 */
package app.network;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LoginCallback extends Lambda implements Function2 {
    LoginCallback(Function2 callback) {
        super(2);

        this.callback = callback;

    }

    public final void deliver(JSONObject data, Exception e) {
        // Throws on null data even when an error is present.
        Intrinsics.checkNotNullParameter(data, "data");
        if (e != null) {
            this.callback.invoke(new JSONObject(), e);
            return;
        }

        this.callback.invoke(data, null);
    }

    final Function2 callback;

    @Override
    public Object invoke(Object data, Object e) {
        this.deliver((JSONObject) data, (Exception) e);
        return Unit.INSTANCE;
    }
}
