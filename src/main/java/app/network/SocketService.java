package app.network;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

import kotlin.Unit;

/**
 * Abstract and holding only static members, so its state is reached through these static accessors
 * or through the single Companion instance.
 */
public abstract class SocketService {
    /**
     * Shared by every sendWithReconnect call: a retry is allowed while it is 0 or 1, and a value
     * of 2 or more ends the attempt with "Disconnected".
     */
    private static int retryCount = 0;
    /**
     * Last callback id handed out by Companion.nextCallbackId; 0 before the first request.
     */
    private static int callbackCounter = 0;

    private static String host;
    /**
     * Null until connect runs; reconnect reads it back and throws NullPointerException if it is
     * still null.
     */
    private static Boolean secure;
    /**
     * Called with null when a socket connects and with the WebSocketException when connecting
     * fails; connect replaces it on each call.
     */
    private static Function1 connectionListener;
    /**
     * Null until connect; onDisconnected leaves it set, so after a drop the send methods find a
     * stored socket that is not open.
     */
    private static WebSocket webSocket;
    public static final Companion Companion = new Companion();
    /**
     * Raw map from the Integer callback id to the Function2 awaiting that reply; entries are put
     * before sending and removed when a reply carrying the same callback_id arrives.
     */
    private static ConcurrentHashMap pendingCallbacks = new ConcurrentHashMap();
    /**
     * Receive (subject, params, objectId) for the masterLog entries that pass the subject and key
     * filter in onTextMessage.
     */
    private static ArrayList<Function3<String, JSONObject, Integer, ?>> eventListeners = new ArrayList();
    /**
     * Receive (id, value) for pushed updates of the seven numeric subjects such as analog and
     * dimmer.
     */
    private static ArrayList<Function2<Integer, Double, ?>> valueListeners = new ArrayList();
    /**
     * Receive (id, options) for pushed "ambience" requests; Companion.addListener adds to this
     * list.
     */
    private static ArrayList<Function2<Integer, JSONObject, ?>> generalListeners = new ArrayList();
    /**
     * Attached to each socket that connect builds, so it survives reconnects; it keeps no state of
     * its own and reads the static fields when an event fires.
     */
    private static final WebSocketAdapter socketListener = new WebSocketAdapter() {
        // Only logs which side closed; nothing is cleared and no listener is told.
        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            if(closedByServer){
                Log.d("SocketService", "DISCONNECTED (closed by the server)");
            } else {
                Log.d("SocketService", "DISCONNECTED (closed by the client)");
            }
        }

        // Hands null to the connection listener to signal success, the same slot that
        // onConnectError fills with the cause.
        @Override
        public void onConnected(WebSocket webSocket, Map headers) {
            Log.d("SocketService", "CONNECTED");
            Function1 listener = SocketService.getConnectionListener();
            if(listener != null) {
                listener.invoke(null);
            }
        }

        // The cause is passed on so that reconnect or the caller of connect can report the
        // failure.
        @Override
        public void onConnectError(WebSocket websocket, WebSocketException cause) {
            Log.e("SocketService", "CONNECTION ERROR", cause);
            Function1 listener = SocketService.getConnectionListener();
            if(listener != null) {
                listener.invoke(cause);
            }
        }

        // Each text frame is either a server push carrying "request", an error reply carrying
        // "code", or a normal reply; the first matching case returns, and anything left falls
        // through to the callback_id lookup at the end.
        @Override
        public void onTextMessage(WebSocket websocket, String text) throws JSONException {
            // Any frame whose text contains "key" anywhere is dropped before parsing and reaches
            // no listener or callback.
            if (text != null && text.contains("key")) {
                return;
            }

            // Throws JSONException for text that is not a JSON object, and the exception leaves
            // the method.
            JSONObject jsonObject = new JSONObject(text);

            if (jsonObject.has("request")) {
                String subject = jsonObject.getJSONObject("request").getString("subject");

                // Subjects missing from every case reach the default and then the code and
                // callback_id handling below.
                switch (subject) {
                    case "analog":
                    case "dimmer":
                    case "binaryOut":
                    case "pulse":
                    case "binaryIn":
                    case "counter":
                    case "shutter":

                        Log.d("SocketService", ">>>>>>>" + subject + "<<<<<<<: " + jsonObject);
                        // All seven numeric subjects share the path request.options.object, which
                        // must hold an int "id".
                        JSONObject params = jsonObject.getJSONObject("request").getJSONObject("options").getJSONObject("object");
                        // Stays 0.0 only when the subject matches none of the inner cases, which
                        // cannot happen after the outer case list.
                        double value = 0.0;
                        int id = params.getInt("id");

                        // The field read depends on the subject: "value" for analog and counter,
                        // "percentage" for dimmer and shutter, "status" for binaryOut, pulse and
                        // binaryIn; for example a dimmer object with id 7 and percentage 40 gives
                        // listeners (7, 40.0).
                        switch (subject) {
                            case "analog":
                                value = params.getDouble("value");
                                break;

                            case "dimmer":
                                value = params.getDouble("percentage");
                                break;

                            case "binaryOut":
                                value = params.getDouble("status");
                                break;

                            case "pulse":
                                value = params.getDouble("status");
                                break;

                            case "binaryIn":
                                value = params.getDouble("status");
                                break;

                            case "counter":
                                value = params.getDouble("value");
                                break;

                            case "shutter":
                                value = params.getDouble("percentage");
                                break;
                        }

                        for (Function2<Integer, Double, ?> listener : SocketService.Companion.getValueListeners()) {
                            listener.invoke(id, value);
                        }

                        // Returns so that a push is never taken for a reply; such frames carry no
                        // callback_id.
                        return;

                    case "masterLog":
                        Log.d("SocketService", ">>>>>>>MASTER LOG<<<<<<<: data received");
                        // The log entry lives under the same request.options.object path, with the
                        // affected object's id in "objectId".
                        JSONObject object = jsonObject.getJSONObject("request").getJSONObject("options").getJSONObject("object");
                        int objectId = object.getInt("objectId");
                        String objSubject = object.getString("subject");
                        // value unused; throws if the field is missing
                        object.getInt("type");
                        // "params" holds a JSON object encoded as a string, so it is parsed a
                        // second time; a non-JSON string throws here.
                        JSONObject objParams = new JSONObject(object.getString("params"));

                        // Event listeners hear only these subject and key pairs, for example a
                        // binaryOut entry whose params contain "#status"; other masterLog entries
                        // are dropped.
                        if (objSubject.equals("binaryOut") && objParams.has("#status")
                                || objSubject.equals("binaryIn") && objParams.has("#event")
                                || objSubject.equals("shutter") && objParams.has("#percentage")
                                || objSubject.equals("ambience") && objParams.has("#name")
                                || objSubject.equals("pulse") && objParams.has("#status")
                                || objSubject.equals("dimmer") && objParams.has("#percentage")) {

                            for (Function3<String, JSONObject, Integer, ?> listener : SocketService.Companion.getEventListeners()) {
                                listener.invoke(objSubject, objParams, objectId);
                            }
                        }

                        // Alarm entries pass only with the key "#wasArmedPreviosly" spelled
                        // exactly so; the subject differs from every subject above, so one entry
                        // is dispatched at most once.
                        if (objSubject.equals("alarm") && objParams.has("#wasArmedPreviosly")) {

                            for (Function3<String, JSONObject, Integer, ?> listener : SocketService.Companion.getEventListeners()) {
                                listener.invoke(objSubject, objParams, objectId);
                            }
                        }

                        return;
                    case "ambience":
                        // The id is taken from options.object, but listeners receive the whole
                        // options object rather than only the inner object.
                        int identifier = jsonObject.getJSONObject("request").getJSONObject("options").getJSONObject("object").getInt("id");
                        JSONObject options = jsonObject.getJSONObject("request").getJSONObject("options");

                        for (Function2<Integer, JSONObject, ?> listener : SocketService.Companion.getGeneralListeners()) {
                            listener.invoke(identifier, options);
                        }

                        return;

                    // Breaking here instead of returning lets an unknown pushed subject go on to
                    // the reply handling below.
                    default:
                        break;
                }
            }

            // Only 401, 403 and 404 are handled; any other code falls through and the frame is
            // treated as a normal reply to its callback_id.
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Log.d("SocketService", ">>>>>>>Code<<<<<<<: " + code);

                if (code == 401) {
                    // Removing the entry means the callback runs at most once; it gets an empty
                    // JSONObject and an exception carrying the raw text.
                    Function2 callback = (Function2) SocketService.getPendingCallbacks().remove(jsonObject.getInt("callback_id"));
                    if (callback != null) {
                        callback.invoke( new JSONObject(), new Exception("The session expired. " + text));
                    }

                    return;
                }

                if (code == 403) {
                    Function2 callback = (Function2) SocketService.getPendingCallbacks().remove(jsonObject.getInt("callback_id"));
                    if (callback != null) {
                        callback.invoke( new JSONObject(), new Exception("Failed request, code 403. " + text));
                    }
                    return;
                }

                if (code == 404) {
                    Function2 callback = (Function2) SocketService.getPendingCallbacks().remove(jsonObject.getInt("callback_id"));
                    if (callback != null) {
                        // The 404 message leaves out the raw text, unlike the 401 and 403
                        // messages.
                        callback.invoke( new JSONObject(), new Exception("Failed request, code 404"));
                    }
                    return;
                }
            }

            // getInt throws JSONException when "callback_id" is absent, so a reply without it
            // stops here with no callback run.
            Log.d("SocketService", "RECEIVED RESPONSE (for callback " + jsonObject.getInt("callback_id") + "): " + jsonObject);

            // A null result means no callback is waiting for that id, and the reply is dropped; on
            // a match the error argument is null.
            Function2 callback = (Function2) SocketService.getPendingCallbacks().remove(jsonObject.getInt("callback_id"));
            if (callback != null) {
                callback.invoke(jsonObject, null);
            }

        }
    };

    public static final ArrayList<Function2<Integer, JSONObject, ?>> getGeneralListeners() {
        return generalListeners;
    }

    /**
     * Returned as a raw type, so callers must cast each value to Function2 themselves, as
     * onTextMessage does.
     */
    public static final ConcurrentHashMap getPendingCallbacks() {
        return pendingCallbacks;
    }

    public static final int getRetryCount() {
        return retryCount;
    }

    public static final int getCallbackCounter() {
        return callbackCounter;
    }

    public static final ArrayList<Function2<Integer, Double, ?>> getValueListeners() {
        return valueListeners;
    }

    public static final String getHost() {
        return host;
    }

    public static final ArrayList<Function3<String, JSONObject, Integer, ?>> getEventListeners() {
        return eventListeners;
    }

    public static final Function1 getConnectionListener() {
        return connectionListener;
    }

    public static final WebSocket getWebSocket() {
        return webSocket;
    }

    public static final WebSocketAdapter getSocketListener() {
        return socketListener;
    }

    public static final Boolean getSecure() {
        return secure;
    }

    public static final void setRetryCount(int value) {
        retryCount = value;
    }

    public static final void setCallbackCounter(int value) {
        callbackCounter = value;
    }

    public static final void setHost(String value) {
        host = value;
    }

    public static final void setSecure(Boolean value) {
        secure = value;
    }

    public static final void setConnectionListener(Function1 value) {
        connectionListener = value;
    }

    public static final void setWebSocket(WebSocket value) {
        webSocket = value;
    }

    /**
     * Holds the operations; its getters and setters pass straight through to the static fields of
     * the outer class.
     */
    public static final class Companion {
        /**
         * Ids run 1 to 10000 and then wrap. At 10000 the next call makes 10001, which is over the
         * limit, so 0 is returned and the call after that returns 1. A reused id replaces the
         * older entry in pendingCallbacks through put.
         */
        private final int nextCallbackId() {
            setCallbackCounter(getCallbackCounter() + 1);
            if (getCallbackCounter() > 10000) {
                setCallbackCounter(0);
            }

            return getCallbackCounter();
        }

        public final void connect(String dnsOrIp, boolean secure, Function1<Exception, Unit> listener) {
            setHost(dnsOrIp);
            setSecure(secure);

            WebSocketFactory factory = new WebSocketFactory();
            // Connection attempts give up after 15000 ms and end in onConnectError.
            factory.setConnectionTimeout(15000);

            if (secure) {
                // The SSL context is applied to the factory before createSocket, so only the
                // secure socket built next uses it.
                factory.setSSLContext(SslContexts.create("TLS"));
                setWebSocket(createSocket(factory, "wss://" + dnsOrIp + "/ws/"));
            } else {
                setWebSocket(createSocket(factory, "ws://" + dnsOrIp + "/ws/"));
            }

            // Each step reads the static field again and guards against null, although
            // createSocket either returns a socket or throws.
            WebSocket socket = getWebSocket();
            if (socket != null) {
                socket.addProtocol("domotalk");
            }

            socket = getWebSocket();
            if (socket != null) {
                socket.addProtocol("ping-pong");
            }

            socket = getWebSocket();
            if (socket != null) {
                // A ping frame is sent every 2000 ms while the socket is open.
                socket.setPingInterval(2000L);
            }

            socket = getWebSocket();
            if (socket != null) {
                // Attaching the shared listener is what routes replies into pendingCallbacks and
                // the listener lists.
                socket.addListener(getSocketListener());
            }

            // The connection listener is set before connecting starts. The socket listener reads it only
            // when it fires, so anything fired while connecting sees this listener. Each connect
            // replaces the previous listener.
            setConnectionListener(listener);
            socket = getWebSocket();
            if (socket != null) {
                // Returns at once; the outcome arrives later through onConnected or onConnectError
                // and so through the listener set above.
                socket.connectAsynchronously();
            }

        }

        /**
         * Turns the IOException that factory.createSocket declares into an unchecked throw so
         * connect needs no throws clause.
         */
        private static WebSocket createSocket(WebSocketFactory factory, String uri) {
            try {
                return factory.createSocket(uri);
            } catch (java.io.IOException e) {
                // sneakyThrow throws before returning; the outer throw only lets the method end
                // without a return value.
                throw sneakyThrow(e);
            }
        }

        public final ArrayList<Function2<Integer, JSONObject, ?>> getGeneralListeners() {
            return SocketService.getGeneralListeners();
        }

        public final int getRetryCount() {
            return SocketService.getRetryCount();
        }

        public final ArrayList<Function2<Integer, Double, ?>> getValueListeners() {
            return SocketService.getValueListeners();
        }

        public final String getHost() {
            return SocketService.getHost();
        }

        public final ArrayList<Function3<String, JSONObject, Integer, ?>> getEventListeners() {
            return SocketService.getEventListeners();
        }

        public final Boolean getSecure() {
            return SocketService.getSecure();
        }

        /**
         * Does nothing when no socket is stored. Otherwise it closes the current socket, connects
         * again with the saved host and secure flag, and on success resumes the session, passing
         * the callback either the connect error or the session error.
         */
        public void reconnect(final Function1 callback) {
            if (SocketService.getWebSocket() != null) {
                WebSocket socket = SocketService.getWebSocket();
                Objects.requireNonNull(socket);
                socket.disconnect();
                String savedHost = this.getHost();
                // Throws NullPointerException when connect never stored a host, after the old
                // socket is already disconnected.
                Objects.requireNonNull(savedHost);
                Boolean savedSecure = this.getSecure();
                Objects.requireNonNull(savedSecure);
                // The listener given here becomes the connection listener, so it stays installed
                // until the next connect call.
                this.connect(savedHost, savedSecure.booleanValue(), new Function1() {
                    @Override
                    public Object invoke(Object error) {
                        return this.invoke((Exception) error);
                    }

                    public final Unit invoke(Exception error) {
                        // On a connect error the caller's callback gets the error.
                        if (error != null) {
                            Log.d("SocketService", ">>>>>>>Session Error<<<<<<<: " + error);
                            if (callback != null) {
                                callback.invoke(error);
                            }
                        } else {
                            // Resuming needs the stored token; a missing token throws
                            // NullPointerException inside the connection callback.
                            String token = SessionStore.facade.getToken();
                            Objects.requireNonNull(token);
                            SessionClient.api.resumeSession(token, new Function2() {
                                @Override
                                public Object invoke(Object response, Object error) {
                                    return this.invoke((JSONObject)response, (Exception)error);
                                }

                                public final Unit invoke(JSONObject response, Exception sessionError) {
                                    Log.d("SocketService", ">>>>>>>Session Recovered<<<<<<<: " + response);

                                    if (callback != null) {
                                        // The callback gets null when the session resumed without
                                        // error, and the sessionError otherwise.
                                        callback.invoke(sessionError);
                                    }

                                    return Unit.INSTANCE;
                                }
                            });
                        }

                        return Unit.INSTANCE;
                    }
                });
            }

        }

        /**
         * Sends at once when the stored socket is open; otherwise it reconnects through
         * AppUtils.reconnectSavedLogin and calls itself again, both when no socket is stored and
         * when the stored one is closed.
         */
        public void sendWithReconnect(final Context context, final JSONObject request, final Function2<JSONObject, Exception, Unit> callback) {
            if (SocketService.getWebSocket() == null) {
                AppUtils.reconnectSavedLogin(context, new Function1() {
                    @Override
                    public Object invoke(Object error) {
                        this.invoke((Exception) error);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(final Exception error) {
                        // A login error ends the attempt with an empty JSONObject and that error;
                        // retryCount is left as it is in that case.
                        if (error != null) {
                            callback.invoke(new JSONObject(), error);
                        } else if (SocketService.Companion.getRetryCount() <= 1) {
                            // The nested call's callback resets the shared count and forwards the
                            // reply; the count is raised only after this call returns, so a nested
                            // send that succeeds at once leaves the count at 1 until its reply
                            // arrives.
                            SocketService.Companion.sendWithReconnect(context, request, new Function2() {
                                @Override
                                public Object invoke(Object response, Object retryError) {
                                    this.invoke((JSONObject) response, (Exception) retryError);
                                    return Unit.INSTANCE;
                                }

                                public final void invoke(JSONObject response, Exception retryError) {
                                    SocketService.Companion.setRetryCount(0);
                                    // the reconnect succeeded, so the retried request's reply is handed on
                                    if (error == null) {
                                        callback.invoke(response, retryError);
                                    }

                                }
                            });
                            SocketService.Companion.setRetryCount(SocketService.Companion.getRetryCount() + 1);
                        } else {
                            // Reached when the count is 2 or more: the count is cleared for later
                            // requests and the caller gets "Disconnected".
                            SocketService.Companion.setRetryCount(0);
                            callback.invoke(new JSONObject(), new Exception("Disconnected"));
                        }

                    }
                });
                return;
            }

            // Not null here, since the null case returned above.
            WebSocket socket = SocketService.getWebSocket();
            Objects.requireNonNull(socket);
            if (socket.isOpen()) {
                // The callback is stored under the new id before sending, so a reply that arrives
                // quickly still finds it.
                int callbackId = this.nextCallbackId();
                SocketService.getPendingCallbacks().put(callbackId, callback);
                try {
                    // The token and callback_id are written into the caller's JSONObject itself,
                    // so a retry with the same object overwrites both fields.
                    if (SessionStore.facade.getToken() != null) {
                        request.put("token", SessionStore.facade.getToken());
                    }

                    request.put("callback_id", callbackId);
                } catch (JSONException e) {
                    // A JSONException from put is rethrown unchecked because this method declares
                    // no checked exceptions.
                    throw sneakyThrow(e);
                }
                Log.d("SocketService", "Sending request with callback id " + callbackId);
                socket = SocketService.getWebSocket();
                if (socket != null) {
                    socket.sendText(request.toString());
                }
            } else {
                // Same retry flow as the no-socket branch; here the stored socket exists but
                // isOpen() returned false.
                AppUtils.reconnectSavedLogin(context, new Function1() {
                    @Override
                    public Object invoke(Object error) {
                        this.invoke((Exception) error);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(final Exception error) {
                        if (error != null) {
                            callback.invoke(new JSONObject(), error);
                        } else if (SocketService.Companion.getRetryCount() <= 1) {
                            SocketService.Companion.sendWithReconnect(context, request, new Function2() {
                                @Override
                                public Object invoke(Object response, Object retryError) {
                                    this.invoke((JSONObject) response, (Exception) retryError);
                                    return Unit.INSTANCE;
                                }

                                public final void invoke(JSONObject response, Exception retryError) {
                                    SocketService.Companion.setRetryCount(0);
                                    // the reconnect succeeded, so the retried request's reply is handed on
                                    if (error == null) {
                                        callback.invoke(response, retryError);
                                    }

                                }
                            });
                            SocketService.Companion.setRetryCount(SocketService.Companion.getRetryCount() + 1);
                        } else {
                            SocketService.Companion.setRetryCount(0);
                            callback.invoke(new JSONObject(), new Exception("Disconnected"));
                        }

                    }
                });
            }

        }

        /**
         * Sends without any reconnecting: with no socket, or a closed one, the callback is called
         * at once with {"status":"error"} and a "Disconnected" exception.
         */
        public void sendRequest(JSONObject request, Function2<JSONObject, Exception, Unit> callback) throws JSONException {
            Exception error;
            if (SocketService.getWebSocket() == null) {
                error = new Exception("Disconnected");
                callback.invoke(new JSONObject("{\"status\":\"error\"}"), error);
                return;
            }

            WebSocket socket = SocketService.getWebSocket();
            Objects.requireNonNull(socket);

            if (socket.isOpen()) {
                int callbackId = this.nextCallbackId();
                // Stored before the request is changed, so a JSONException thrown by put leaves
                // this entry in the map with nothing sent.
                SocketService.getPendingCallbacks().put(callbackId, callback);
                if (SessionStore.facade.getToken() != null) {
                    request.put("token", SessionStore.facade.getToken());
                }

                // The server echoes this id in its reply, and onTextMessage uses it to find and
                // remove the stored callback.
                request.put("callback_id", callbackId);
                Log.d("SocketService", "Sending request with callback id " + callbackId);
                socket = SocketService.getWebSocket();
                if (socket != null) {
                    socket.sendText(request.toString());
                }
            } else {
                // When isOpen() is false, disconnect() is called on the socket before the caller is told
                // "Disconnected". The socket object stays stored, so a later call takes this same
                // branch unless connect runs again.
                socket = SocketService.getWebSocket();
                Objects.requireNonNull(socket);
                socket.disconnect();
                error = new Exception("Disconnected");
                callback.invoke(new JSONObject("{\"status\":\"error\"}"), error);
            }

        }

        public final void setRetryCount(int value) {
            SocketService.setRetryCount(value);
        }

        public final void setHost(String value) {
            SocketService.setHost(value);
        }

        public final void setSecure(Boolean value) {
            SocketService.setSecure(value);
        }

        /**
         * Only the general list can be added to through Companion; value and event listeners are
         * added through the lists their getters return.
         */
        public final void addListener(Function2<Integer, JSONObject, ?> listener) {
            this.getGeneralListeners().add(listener);
        }

        /**
         * Private, so the static Companion field is the only instance.
         */
        private Companion() {
        }

        // rethrows a checked exception without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked, so no check happens at runtime and the original
            // Throwable is thrown unchanged.
            throw (T) thrown;
        }
    }
}
