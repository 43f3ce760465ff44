// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * WebSocket server at ws://host:port/ws/ (subprotocols domotalk, ping-pong). Its state lives in
 * memory, seeded from one data file per area; each area class registers its "verb subject"
 * handlers here. A reply echoes the request's callback_id.
 */
public class Controller extends WebSocketServer {
    /** Answers one request with its reply frame, callback_id left out. */
    interface Handler {
        JSONObject handle(JSONObject request) throws Exception;
    }

    private final File data;
    /** The areas that other areas build on. */
    final Devices devices;
    final Logs logs;
    public final Cameras cameras;
    /** The address the app reached the controller at, for the request being handled. */
    String host;
    /** The open sessions: token to user id. */
    final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private Exception failure;

    private Controller(int port, File data) throws Exception {
        super(new InetSocketAddress(port), List.<Draft>of(new Draft_6455(List.of(),
                List.of(new Protocol("domotalk"), new Protocol("ping-pong")))));
        this.data = data;
        new Sessions(this);
        devices = new Devices(this);
        logs = new Logs(this);
        new Intercoms(this);
        new Ambiences(this);
        cameras = new Cameras(this);
        new Alarms(this);
        new Notifications(this);
        new Rooms(this);
    }

    /** Serves on the port of the setting controller.port (8080), with the data of controller.data (stubs/data). */
    public static void main(String[] args) throws Exception {
        Controller controller = start(Integer.getInteger("controller.port", 8080),
                new File(System.getProperty("controller.data", "stubs/data")));
        System.out.println("Controller on ws://localhost:" + controller.getPort() + "/ws/");
    }

    /** Starts a controller on the port (0 takes a free one) with the data files in the folder. */
    public static Controller start(int port, File data) throws Exception {
        Controller controller = new Controller(port, data);
        controller.setReuseAddr(true);
        controller.start();
        controller.started.await();
        if (controller.failure != null) {
            throw controller.failure;
        }
        return controller;
    }

    public static Controller start(int port) throws Exception {
        return start(port, new File("stubs/data"));
    }

    @Override
    public void stop() {
        cameras.stop();
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The date, in seconds, that a date of the seed data stands for: the data is as of 2026-12-17
     * (UTC), and its dates move on by the whole days since, keeping their times of day.
     */
    public static long seeded(long date) {
        return date + (System.currentTimeMillis() / 86400000 - 1797465600L / 86400) * 86400;
    }

    /** Sends the frame to every connected client. */
    public void push(JSONObject frame) {
        broadcast(frame.toString());
    }

    /** Registers the handler of a "verb subject" pair; it runs only for a request with a known token. */
    void on(String pair, Handler handler) {
        handlers.put(pair, handler);
    }

    /** Registers a handler that needs no session. */
    void open(String pair, Handler handler) {
        on(pair, handler);
        open.add(pair);
    }

    /** The parsed JSON of a data file. */
    Object data(String file) throws Exception {
        return new JSONTokener(Files.readString(new File(data, file).toPath())).nextValue();
    }

    /** The user id of the request's session, or null. */
    Integer user(JSONObject request) {
        return sessions.get(request.optString("token"));
    }

    static JSONObject error(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    /** A reply whose payload is a string holding the JSON, as the app parses it. */
    static JSONObject payload(Object json) throws JSONException {
        return new JSONObject().put("payload", json.toString());
    }

    /**
     * The items that pass all the request's filters {field, operation equal|greater|lesser, value},
     * given at the request's top level as an array, or under options as one object.
     */
    static JSONArray select(JSONArray items, JSONObject request) throws JSONException {
        JSONObject options = request.optJSONObject("options");
        Object given = request.has("filters") ? request.get("filters") : options != null ? options.opt("filters") : null;
        List<JSONObject> filters = new ArrayList<>();
        if (given instanceof JSONObject) {
            filters.add((JSONObject) given);
        }
        for (int i = 0; given instanceof JSONArray && i < ((JSONArray) given).length(); i++) {
            filters.add(((JSONArray) given).getJSONObject(i));
        }
        JSONArray selected = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean keep = true;
            for (JSONObject filter : filters) {
                Object a = item.opt(filter.getString("field")), b = filter.opt("value");
                int order = a instanceof Number && b instanceof Number
                        ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                        : String.valueOf(a).compareTo(String.valueOf(b));
                String operation = filter.getString("operation");
                keep &= operation.equals("equal") ? order == 0 : operation.equals("greater") ? order > 0 : order < 0;
            }
            if (keep) {
                selected.put(item);
            }
        }
        return selected;
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
            throws InvalidDataException {
        if (!request.getResourceDescriptor().equals("/ws/")) {
            throw new InvalidDataException(404, "No WebSocket at " + request.getResourceDescriptor());
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        try {
            JSONObject request = new JSONObject(text);
            InetAddress local = conn.getLocalSocketAddress().getAddress();
            host = local instanceof Inet6Address ? "[" + local.getHostAddress() + "]" : local.getHostAddress();
            String pair = request.optString("verb") + " " + request.optString("subject");
            Handler handler = handlers.get(pair);
            JSONObject reply = handler == null ? error(404)
                    : open.contains(pair) || user(request) != null ? handler.handle(request) : error(401);
            conn.send(reply.put("callback_id", request.opt("callback_id")).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        if (conn == null) {
            failure = e;
            started.countDown();
        } else {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }
}
