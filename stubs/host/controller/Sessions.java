// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Users (users.json: id, name, md5 password), their sessions and notification targets. */
class Sessions {
    private final JSONArray users;
    private final JSONArray targets = new JSONArray();

    Sessions(Controller controller) throws Exception {
        users = (JSONArray) controller.data("users.json");
        controller.open("read user", request -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                list.put(new JSONObject().put("id", user.get("id")).put("name", user.get("name")));
            }
            return new JSONObject().put("payload", list);
        });
        controller.open("create session", request -> {
            JSONObject options = request.getJSONObject("options");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.get("id").equals(options.opt("userId")) && user.get("password").equals(options.opt("password"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    controller.sessions.put(token, user.getInt("id"));
                    return new JSONObject().put("token", token);
                }
            }
            return Controller.error(403);
        });
        controller.on("action session", request -> {
            String token = request.getJSONObject("options").getString("token");
            return controller.sessions.containsKey(token) ? new JSONObject().put("token", token) : Controller.error(401);
        });
        controller.on("delete session", request -> {
            controller.sessions.remove(request.getString("token"));
            return new JSONObject();
        });
        controller.on("read userNotificationTarget", request -> Controller.payload(Controller.select(targets, request)));
        controller.on("create userNotificationTarget", request -> {
            JSONObject target = new JSONObject(request.getJSONObject("options").getJSONObject("object").toString());
            targets.put(target.put("id", targets.length() + 1).put("userid", controller.user(request)));
            return Controller.payload(target);
        });
    }
}
