// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The video cameras (cameras.json: id, name, enabled, username, password). Each camera's page is
 * served over HTTP, behind basic authentication with its credentials, on a port of its own (the
 * setting controller.cameraPort, default a free one); read videoCamera hands out each camera with
 * the url of its page on the address the app reached the controller at. A camera reports being
 * switched on or off as its input event (binaryIn, #event 1 or 0).
 */
public class Cameras {
    private final JSONArray cameras;
    private final Controller controller;
    private final HttpServer server;

    Cameras(Controller controller) throws Exception {
        this.controller = controller;
        cameras = (JSONArray) controller.data("cameras.json");
        server = HttpServer.create(new InetSocketAddress(Integer.getInteger("controller.cameraPort", 0)), 0);
        for (int i = 0; i < cameras.length(); i++) {
            JSONObject camera = cameras.getJSONObject(i);
            server.createContext("/camera/" + camera.getInt("id"), exchange -> page(camera, exchange))
                    .setAuthenticator(new BasicAuthenticator(camera.getString("name")) {
                        @Override
                        public boolean checkCredentials(String username, String password) {
                            return username.equals(camera.optString("username")) && password.equals(camera.optString("password"));
                        }
                    });
        }
        server.start();
        controller.on("read videoCamera", this::read);
    }

    private JSONObject read(JSONObject request) throws Exception {
        JSONArray read = new JSONArray();
        JSONArray selected = Controller.select(cameras, request);
        for (int i = 0; i < selected.length(); i++) {
            JSONObject camera = new JSONObject(selected.getJSONObject(i).toString());
            read.put(camera.put("url", "http://" + controller.host + ":" + server.getAddress().getPort() + "/camera/" + camera.getInt("id")));
        }
        return Controller.payload(read);
    }

    private void page(JSONObject camera, HttpExchange exchange) throws java.io.IOException {
        byte[] page = ("<html><body><h1>" + camera.optString("name") + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(page);
        }
    }

    /** Switches the camera on or off, and logs and pushes its event. */
    public void enable(int id, boolean enabled) throws Exception {
        for (int i = 0; i < cameras.length(); i++) {
            if (cameras.getJSONObject(i).getInt("id") == id) {
                cameras.getJSONObject(i).put("enabled", enabled);
                controller.logs.add(id, "binaryIn", 0, new JSONObject().put("#event", enabled ? "1" : "0"));
            }
        }
    }

    void stop() {
        server.stop(0);
    }
}
