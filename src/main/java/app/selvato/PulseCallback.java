package app.selvato;

import c5.t_2;

import o5.p_2;

import org.json.JSONObject;

import p5.l_2;

final class PulseCallback extends l_2 implements p_2 {
    public static final PulseCallback instance = new PulseCallback();

    PulseCallback() {
        super(2);
    }

    public final void onResult(JSONObject jsonObject, Exception ex) {
        // The response to a pulse action is not used.
    }

    @Override
    public Object k(Object obj, Object obj2) {
        onResult((JSONObject) obj, (Exception) obj2);
        return t_2.a;
    }
}
