package app.network;

import c5.t_2;

import o5.p_2;

import org.json.JSONObject;

import p5.k_2;
import p5.l_2;

final class ReadUserCallback extends l_2 implements p_2 {
    final p_2 callback;

    ReadUserCallback(p_2 callback) {
        super(2);

        this.callback = callback;

    }

    /**
     * Errors reach the callback with a fresh empty object, never the received data. Success
     * forwards the data with a null exception.
     */
    public final void deliver(JSONObject data, Exception e) {
        k_2.f(data, "data");
        if (e != null) {
            this.callback.k(new JSONObject(), e);
            return;
        }

        this.callback.k(data, null);
    }

    @Override
    public Object k(Object data, Object e) {
        this.deliver((JSONObject) data, (Exception) e);
        return t_2.a;
    }
}
