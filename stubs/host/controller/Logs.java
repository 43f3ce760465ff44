// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The log of events (logs.json: date in seconds, id, objectId, subject, type, params as a JSON
 * string), read with masterLog filters; a new event is stored and pushed as an event frame. The
 * seeded dates move on with the days (Controller.seeded), so each event keeps its age.
 */
class Logs {
    final JSONArray events;
    private final Controller controller;

    Logs(Controller controller) throws Exception {
        this.controller = controller;
        events = (JSONArray) controller.data("logs.json");
        for (int i = 0; i < events.length(); i++) {
            events.getJSONObject(i).put("date", Controller.seeded(events.getJSONObject(i).getLong("date")));
        }
        controller.on("read masterLog", request -> Controller.payload(Controller.select(events, request)));
    }

    /** Stores the event of the object, now, and pushes it. */
    void add(int objectId, String subject, int type, JSONObject params) throws Exception {
        JSONObject event = new JSONObject().put("date", System.currentTimeMillis() / 1000).put("id", events.length() + 1)
                .put("objectId", objectId).put("subject", subject).put("type", type).put("params", params.toString());
        events.put(event);
        controller.push(new JSONObject().put("request", new JSONObject().put("subject", "masterLog")
                .put("options", new JSONObject().put("object", event))));
    }
}
