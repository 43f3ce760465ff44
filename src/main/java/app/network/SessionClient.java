/*
 * Builds session-related JSON requests and sends them through SocketService. Each request has the
 * shape {"verb", "subject", optional "options"}. Each reply is routed through a small wrapper that
 * turns a failure into an empty JSONObject plus the exception before the caller's callback sees
 * it. The shared api instance is the entry point.
 */
package app.network;

import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class SessionClient {
    /**
     * Single shared instance; the marker argument is ignored and only forwards to the private
     * constructor.
     */
    public final static Api api = new Api(null);

    public final static class Api {

        public Api(DefaultConstructorMarker marker) {
            this();
        }

        public final void login(Integer userId, String md5Password, Function2 callback) throws JSONException {
            Intrinsics.checkNotNullParameter(md5Password, "md5Password");
            Intrinsics.checkNotNullParameter(callback, "callback");
            JSONObject options = new JSONObject();
            // A null id is stored as JSONObject.NULL because org.json's put with a Java null
            // removes the key instead of writing null.
            options.put("userId", userId != null ? userId : JSONObject.NULL);
            options.put("password", md5Password);
            options.put("forever", true);
            JSONObject request = new JSONObject();
            request.put("verb", "create");
            request.put("subject", "session");
            request.put("options", options);
            // In the login chain the callback here is a LoginCompleteCallback, which reads "token"
            // from the data LoginCallback forwards.
            SocketService.Companion.sendRequest(request, new LoginCallback(callback));
        }

        public final void fetchUser(Function2 callback) {
            try {
                Intrinsics.checkNotNullParameter(callback, "callback");
                // The request is parsed from a text literal on each call; its whitespace does not
                // affect the JSON.
                SocketService.Companion.sendRequest(new JSONObject("{\n            \"verb\": \"read\",\n            \"subject\": \"user\"\n        }"), new ReadUserCallback(callback));
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        public final void resumeSession(String token, Function2 callback) {
            try {
                Intrinsics.checkNotNullParameter(token, "token");
                Intrinsics.checkNotNullParameter(callback, "callback");
                // An empty token sends no request and invokes the callback at once, on the calling
                // thread, with an empty JSONObject and an error.
                if (Intrinsics.areEqual(token, "")) {
                    callback.invoke(new JSONObject(), new Exception("Could not recover session, no token found in shared preferences"));
                    return;
                }
                JSONObject request = new JSONObject();
                request.put("verb", "action");
                request.put("subject", "session");
                // put returns its own object, so the options {"token": token} can be built inline.
                request.put("options", new JSONObject().put("token", token));
                SocketService.Companion.sendRequest(request, new ResumeCallback(callback));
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
