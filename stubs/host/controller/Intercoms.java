// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocketServerFactory;
import org.java_websocket.drafts.Draft;
import org.java_websocket.server.DefaultWebSocketServerFactory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The video door intercoms (intercoms.json: doorLock, the id of the lock output they open, and
 * the paths of their picture and video feeds), read with "read intercom". The feeds and the
 * photos of the logged events are served over plain HTTP on the controller's own port, which is
 * each intercom's feed port: a GET that asks no WebSocket upgrade gets the video feed's page,
 * the picture feed, or /photo/<a logged event's #picture>, the pictures as placeholder PNGs.
 */
class Intercoms implements WebSocketServerFactory {
    private final JSONArray intercoms;
    private final Controller controller;
    private final DefaultWebSocketServerFactory sockets = new DefaultWebSocketServerFactory();
    private final byte[] picture;

    Intercoms(Controller controller) throws Exception {
        this.controller = controller;
        intercoms = (JSONArray) controller.data("intercoms.json");
        controller.on("read intercom", request -> {
            for (int i = 0; i < intercoms.length(); i++) {
                intercoms.getJSONObject(i).put("feedPort", controller.getPort());
            }
            return Controller.payload(Controller.select(intercoms, request));
        });
        controller.setWebSocketFactory(this);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 64, 48);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        picture = png.toByteArray();
    }

    /** The HTTP reply to a GET of the path. */
    private byte[] answer(String path) throws Exception {
        String type = "image/png";
        byte[] body = null;
        JSONArray events = controller.logs.events;
        for (int i = 0; i < events.length(); i++) {
            String name = new JSONObject(events.getJSONObject(i).getString("params")).optString("#picture", null);
            body = path.equals("/photo/" + name) ? picture : body;
        }
        for (int i = 0; i < intercoms.length(); i++) {
            JSONObject intercom = intercoms.getJSONObject(i);
            body = path.equals(intercom.optString("pictureFeedUri")) ? picture : body;
            if (path.equals(intercom.optString("videoFeedUri"))) {
                type = "text/html";
                body = ("<html><body><h3>" + intercom.getString("name") + "</h3><img src=\""
                        + intercom.getString("pictureFeedUri") + "\" width=\"100%\"></body></html>").getBytes(StandardCharsets.UTF_8);
            }
        }
        String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                : "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n";
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        reply.write(body == null ? new byte[0] : body);
        return reply.toByteArray();
    }

    @Override
    public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) {
        return new ByteChannel() {
            private boolean first = true;

            /** Answers a first request that is a plain GET and ends the connection. */
            @Override
            public int read(ByteBuffer target) throws IOException {
                int start = target.position(), count = channel.read(target);
                if (first && count > 0) {
                    first = false;
                    String request = new String(target.array(), target.arrayOffset() + start, count, StandardCharsets.ISO_8859_1);
                    if (request.startsWith("GET ") && !request.toLowerCase().contains("upgrade: websocket")) {
                        try {
                            ByteBuffer reply = ByteBuffer.wrap(answer(request.split(" ")[1].split("\\?")[0]));
                            while (reply.hasRemaining()) {
                                channel.write(reply);
                            }
                        } catch (Exception e) {
                            throw new IOException(e);
                        }
                        target.position(start);
                        return -1;
                    }
                }
                return count;
            }

            @Override
            public int write(ByteBuffer source) throws IOException {
                return channel.write(source);
            }

            @Override
            public boolean isOpen() {
                return channel.isOpen();
            }

            @Override
            public void close() throws IOException {
                channel.close();
            }
        };
    }

    @Override
    public WebSocketImpl createWebSocket(WebSocketAdapter adapter, Draft draft) {
        return sockets.createWebSocket(adapter, draft);
    }

    @Override
    public WebSocketImpl createWebSocket(WebSocketAdapter adapter, List<Draft> drafts) {
        return sockets.createWebSocket(adapter, drafts);
    }

    @Override
    public void close() {
        sockets.close();
    }
}
