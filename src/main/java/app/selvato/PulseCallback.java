/*
 * Receives the socket reply to a pulse action and drops it, with or without an error.
 */
package app.selvato;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import kotlin.jvm.internal.Lambda;

final class PulseCallback extends Lambda implements Function2 {
    /**
     * Holds no state, so one shared instance serves every pulse request.
     */
    public static final PulseCallback instance = new PulseCallback();

    PulseCallback() {
        super(2);
    }

    public final void onResult(JSONObject jsonObject, Exception ex) {
        // The response to a pulse action is not used.
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        onResult((JSONObject) obj, (Exception) obj2);
        return Unit.INSTANCE;
    }
}
