/*
 * Ends the login chain. When the session-create reply has no error, it stores the password and
 * username in SessionStore and passes the reply's "token" string to the callback with a null
 * error. On error it passes an empty string and the exception.
 */
package app.network;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LoginCompleteCallback extends Lambda implements Function2 {
    LoginCompleteCallback(Function2 callback, String username, String password) {
        super(2);
        this.callback = callback;
        this.username = username;
        this.password = password;
    }

    public final void deliver(JSONObject data, Exception e) {
        try {
            Intrinsics.checkNotNullParameter(data, "data");
            if (e != null) {
                this.callback.invoke(new String(), e);
                return;
            }
            SessionStore.Facade store = SessionStore.facade;
            // The credentials are stored before the token is read. A reply without "token"
            // therefore still leaves them set, and the resulting JSONException is rethrown instead
            // of being given to the callback.
            store.setPassword(this.password);
            store.setUsername(this.username);
            String token = data.getString("token");
            Intrinsics.checkNotNullExpressionValue(token, "data.getString(\"token\")");
            // The token is handed only to the callback; this class does not call
            // SessionStore.setToken.
            this.callback.invoke(token, null);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    final Function2 callback;
    final String username;
    final String password;

    @Override
    public Object invoke(Object data, Object e) {
        this.deliver((JSONObject) data, (Exception) e);
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }
}
