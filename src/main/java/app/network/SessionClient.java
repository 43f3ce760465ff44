package app.network;

import o5.p_2;

import org.json.JSONException;
import org.json.JSONObject;

import p5.g_2;
import p5.k_2;

public abstract class SessionClient {
    public final static Api api = new Api(null);

    public final static class Api {

        /**
         * The marker is ignored; every instance comes from the private constructor.
         */
        public Api(g_2 marker) {
            this();
        }

        /**
         * Builds a create request on the session subject; the reply goes to the callback through
         * LoginCallback.
         */
        public final void login(Integer userId, String md5Password, p_2 callback) throws JSONException {
            k_2.f(md5Password, "md5Password");
            k_2.f(callback, "callback");
            JSONObject options = new JSONObject();
            // A null userId is sent as JSON null, so the key is always present in options.
            options.put("userId", userId != null ? userId : JSONObject.NULL);
            options.put("password", md5Password);
            options.put("forever", true);
            JSONObject request = new JSONObject();
            request.put("verb", "create");
            request.put("subject", "session");
            request.put("options", options);
            SocketService.companion.request(request, new LoginCallback(callback));
        }

        public final void fetchUser(p_2 callback) {
            try {
                k_2.f(callback, "callback");
                // The fixed request text is parsed on every call, and any JSONException is
                // rethrown unchecked.
                SocketService.companion.request(new JSONObject("{\n            \"verb\": \"read\",\n            \"subject\": \"user\"\n        }"), new ReadUserCallback(callback));
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        public final void resumeSession(String token, p_2 callback) {
            try {
                k_2.f(token, "token");
                k_2.f(callback, "callback");
                // When this holds, the callback gets an empty object and the error, and no request
                // is sent.
                if (k_2.a(token, "")) {
                    callback.k(new JSONObject(), new Exception("Could not recover session, no token found in shared preferences"));
                    return;
                }
                JSONObject object = new JSONObject();
                object.put("verb", "action");
                object.put("subject", "session");
                object.put("options", new JSONObject().put("token", token));
                // The token is nested under options, not placed at the top level.
                SocketService.companion.request(object, new ResumeCallback(callback));
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }


        private Api() {

        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
            throw (T) error;
        }

    }
}
