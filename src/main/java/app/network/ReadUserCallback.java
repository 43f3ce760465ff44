/*
 * Wraps the callback for the user-read reply. It forwards the data unchanged with a null error, or
 * an empty JSONObject with the exception when the read failed.
 */
package app.network;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ReadUserCallback extends Lambda implements Function2 {
    final Function2 callback;

    ReadUserCallback(Function2 callback) {
        super(2);

        this.callback = callback;

    }

    public final void deliver(JSONObject data, Exception e) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (e != null) {
            this.callback.invoke(new JSONObject(), e);
            return;
        }

        this.callback.invoke(data, null);
    }

    @Override
    public Object invoke(Object data, Object e) {
        // The arguments are cast, so a data value that is not a JSONObject throws
        // ClassCastException.
        this.deliver((JSONObject) data, (Exception) e);
        return Unit.INSTANCE;
    }
}
