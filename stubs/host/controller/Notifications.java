// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users' notifications (notifications.json: user, id, title, bodyLocKey, emissionDate in ms,
 * status and type as codes, and the other push fields): a session reads, updates and clears its
 * user's own.
 */
class Notifications {
    private final JSONArray notifications;

    Notifications(Controller controller) throws Exception {
        notifications = (JSONArray) controller.data("notifications.json");
        controller.on("read notification", request -> Controller.payload(Controller.select(own(controller.user(request)), request)));
        controller.on("update notification", request -> {
            JSONObject object = request.getJSONObject("options").getJSONObject("object");
            JSONArray own = own(controller.user(request));
            for (int i = 0; i < own.length(); i++) {
                JSONObject notification = own.getJSONObject(i);
                if (notification.get("id").equals(object.opt("id"))) {
                    for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                        String name = names.next();
                        notification.put(name, object.get(name));
                    }
                    return Controller.payload(notification);
                }
            }
            return Controller.error(404);
        });
        controller.on("delete notification", request -> {
            for (int i = notifications.length() - 1; i >= 0; i--) {
                if (controller.user(request).equals(notifications.getJSONObject(i).opt("user"))) {
                    notifications.remove(i);
                }
            }
            return new JSONObject();
        });
    }

    private JSONArray own(Integer user) throws Exception {
        JSONArray own = new JSONArray();
        for (int i = 0; i < notifications.length(); i++) {
            if (user.equals(notifications.getJSONObject(i).opt("user"))) {
                own.put(notifications.getJSONObject(i));
            }
        }
        return own;
    }
}
