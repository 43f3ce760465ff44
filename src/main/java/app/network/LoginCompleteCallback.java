package app.network;

import c5.t_2;

import o5.p_2;

import org.json.JSONObject;

import p5.k_2;
import p5.l_2;

final class LoginCompleteCallback extends l_2 implements p_2 {
    LoginCompleteCallback(p_2 callback, String username, String password) {
        super(2);
        this.callback = callback;
        this.username = username;
        this.password = password;
    }

    public final void deliver(JSONObject data, Exception e) {
        try {
            k_2.f(data, "data");
            // On failure nothing is stored, so earlier username and password values remain.
            if (e != null) {
                this.callback.k(new String(), e);
                return;
            }
            SessionStore.Facade store = SessionStore.facade;
            // Credentials are saved only once session creation reported no error, and before the
            // token is read.
            store.setPassword(this.password);
            store.setUsername(this.username);
            p_2 target = this.callback;
            // A missing token key throws JSONException, rethrown unchecked, after the credentials
            // are already stored, and the callback is never called.
            String token = data.getString("token");
            k_2.e(token, "data.getString(\"token\")");
            target.k(token, null);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    final p_2 callback;
    final String username;
    final String password;

    @Override
    public Object k(Object data, Object e) {
        this.deliver((JSONObject) data, (Exception) e);
        return t_2.a;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }
}
