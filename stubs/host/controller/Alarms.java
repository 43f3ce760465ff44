// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The alarm systems (alarms.json: id, name, status, alertInput, statusInput, armOutput,
 * disarmOutput), read with `read alarm`. Pulsing an alarm's arm or disarm output with the md5 of
 * a user's password arms or disarms it: its status input follows, and the input's value frame and
 * the events of the output, the input and the alarm are pushed.
 */
class Alarms {
    private final JSONArray alarms;
    private final JSONArray users;
    private final Controller controller;

    Alarms(Controller controller) throws Exception {
        this.controller = controller;
        alarms = (JSONArray) controller.data("alarms.json");
        users = (JSONArray) controller.data("users.json");
        controller.on("read alarm", request -> Controller.payload(Controller.select(alarms, request)));
        controller.devices.watch((request, output) -> {
            try {
                pulsed(request.getJSONObject("options").optString("password"), output.getInt("id"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void pulsed(String password, int output) throws Exception {
        boolean known = false;
        for (int i = 0; i < users.length(); i++) {
            known |= users.getJSONObject(i).getString("password").equals(password);
        }
        for (int i = 0; known && i < alarms.length(); i++) {
            JSONObject alarm = alarms.getJSONObject(i);
            int status = output == alarm.getInt("armOutput") ? 1 : output == alarm.getInt("disarmOutput") ? 0 : -1;
            if (status < 0 || status == alarm.getInt("status")) {
                continue;
            }
            alarm.put("status", status);
            JSONObject input = controller.devices.find(alarm.getInt("statusInput")).put("status", status);
            controller.devices.push("binaryIn", input);
            controller.logs.add(output, "pulse", 0, new JSONObject().put("#status", 1));
            controller.logs.add(input.getInt("id"), "binaryIn", 0, new JSONObject().put("#event", status));
            controller.logs.add(alarm.getInt("id"), "alarm", status == 1 ? 8 : 9, new JSONObject().put("#name", alarm.getString("name")));
        }
    }
}
