package app.network;

import c5.t_2;

import o5.p_2;

import org.json.JSONObject;

import p5.k_2;
import p5.l_2;

final class ResumeCallback extends l_2 implements p_2 {
    ResumeCallback(p_2 callback) {
        super(2);
        this.callback = callback;
    }

    /**
     * The received data is dropped when an error is present. The caller gets an empty object and
     * that exception.
     */
    public final void deliver(JSONObject data, Exception e) {
        k_2.f(data, "data");
        if (e != null) {
            callback.k(new JSONObject(), e);
            return;
        }
        callback.k(data, null);
    }

    final p_2 callback;

    @Override
    public Object k(Object data, Object e) {
        this.deliver((JSONObject) data, (Exception) e);
        return t_2.a;
    }
}
