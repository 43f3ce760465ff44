// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ambiences (ambiences.json: id, name, enabled, isPlaying, triggers, conditions). An update
 * stores the fields it carries; an action starts (1) or stops (0) one and pushes its state as an
 * ambience frame.
 */
class Ambiences {
    private final JSONArray ambiences;
    private final Controller controller;

    Ambiences(Controller controller) throws Exception {
        this.controller = controller;
        ambiences = (JSONArray) controller.data("ambiences.json");
        controller.on("read ambience", request -> Controller.payload(Controller.select(ambiences, request)));
        controller.on("update ambience", this::update);
        controller.on("action ambience", this::act);
    }

    private JSONObject find(JSONObject request) throws Exception {
        int id = request.getJSONObject("options").getJSONObject("object").getInt("id");
        for (int i = 0; i < ambiences.length(); i++) {
            if (ambiences.getJSONObject(i).getInt("id") == id) {
                return ambiences.getJSONObject(i);
            }
        }
        return null;
    }

    /** Stores the given fields; whether it plays changes only by an action. */
    private JSONObject update(JSONObject request) throws Exception {
        JSONObject ambience = find(request);
        if (ambience == null) {
            return Controller.error(404);
        }
        JSONObject given = request.getJSONObject("options").getJSONObject("object");
        for (Iterator<String> fields = given.keys(); fields.hasNext(); ) {
            String field = fields.next();
            if (!field.equals("id") && !field.equals("isPlaying")) {
                ambience.put(field, given.get(field));
            }
        }
        return Controller.payload(ambience);
    }

    private JSONObject act(JSONObject request) throws Exception {
        JSONObject ambience = find(request);
        if (ambience == null) {
            return Controller.error(404);
        }
        ambience.put("isPlaying", request.getJSONObject("options").getInt("action") == 1);
        controller.push(new JSONObject().put("request", new JSONObject().put("subject", "ambience")
                .put("options", new JSONObject().put("object", ambience))));
        return Controller.payload(ambience);
    }
}
