package app.network;

import c5.t_2;

import o5.p_2;

import org.json.JSONObject;

import p5.k_2;
import p5.l_2;

final class LoginCallback extends l_2 implements p_2 {
    LoginCallback(p_2 callback) {
        super(2);

        this.callback = callback;

    }

    /**
     * On error the callback gets an empty object with the exception instead of the received data.
     * On success it gets the data and a null exception.
     */
    public final void deliver(JSONObject data, Exception e) {
        k_2.f(data, "data");
        if (e != null) {
            this.callback.k(new JSONObject(), e);
            return;
        }

        this.callback.k(data, null);
    }

    final p_2 callback;

    @Override
    public Object k(Object data, Object e) {
        this.deliver((JSONObject) data, (Exception) e);
        return t_2.a;
    }
}
