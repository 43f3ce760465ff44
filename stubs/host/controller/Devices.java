// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The controller's outputs and inputs (devices.json: deviceOut and deviceIn). An action on an
 * output changes its state, is answered with the device and pushed as a value frame; other areas
 * may watch the actions.
 */
class Devices {
    final JSONArray outputs;
    final JSONArray inputs;
    private final Controller controller;
    private final List<BiConsumer<JSONObject, JSONObject>> watchers = new ArrayList<>();
    private final Timer timer = new Timer(true);

    Devices(Controller controller) throws Exception {
        this.controller = controller;
        JSONObject devices = (JSONObject) controller.data("devices.json");
        outputs = devices.getJSONArray("deviceOut");
        inputs = devices.getJSONArray("deviceIn");
        controller.on("read deviceOut", request -> read(outputs, request));
        controller.on("read deviceIn", request -> read(inputs, request));
        for (String subject : new String[]{"binaryOut", "pulse", "shutter", "dimmer"}) {
            controller.on("action " + subject, this::act);
        }
    }

    /** A list is answered as a payload string; a single id filter gets the one object. */
    private JSONObject read(JSONArray devices, JSONObject request) throws Exception {
        JSONArray selected = Controller.select(devices, request);
        Object filters = request.opt("filters");
        boolean one = filters instanceof JSONArray && ((JSONArray) filters).length() == 1
                && "id".equals(((JSONArray) filters).getJSONObject(0).optString("field"));
        return Controller.payload(one && selected.length() == 1 ? selected.get(0) : selected);
    }

    /** Calls the watcher with each action request and the device it acts on. */
    void watch(BiConsumer<JSONObject, JSONObject> watcher) {
        watchers.add(watcher);
    }

    JSONObject find(int id) throws Exception {
        for (JSONArray devices : new JSONArray[]{outputs, inputs}) {
            for (int i = 0; i < devices.length(); i++) {
                if (devices.getJSONObject(i).getInt("id") == id) {
                    return devices.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONObject act(JSONObject request) throws Exception {
        String subject = request.getString("subject");
        JSONObject options = request.getJSONObject("options");
        JSONObject device = find(options.getJSONObject("object").getInt("id"));
        if (device == null) {
            return Controller.error(404);
        }
        int action = options.getInt("action");
        switch (subject) {
            case "binaryOut":
                device.put("status", action);
                break;
            case "pulse":
                // The output is on for its duration (seconds), then off again.
                device.put("status", 1);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            synchronized (controller) {
                                push(subject, device.put("status", 0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, device.optInt("duration", 1) * 1000L);
                break;
            case "shutter":
                device.put("percentage", action == 0 ? 100 : action == 1 ? 0 : options.getInt("percentage"));
                break;
            default:
                device.put("percentage", options.getInt("percentage"));
        }
        for (BiConsumer<JSONObject, JSONObject> watcher : watchers) {
            watcher.accept(request, device);
        }
        push(subject, device);
        return new JSONObject().put("payload", device.toString());
    }

    /** Pushes the device's state as a value frame of the subject. */
    void push(String subject, JSONObject device) throws Exception {
        JSONObject state = new JSONObject().put("id", device.getInt("id"));
        for (String field : new String[]{"status", "percentage", "value"}) {
            if (device.has(field)) {
                state.put(field, device.get(field));
            }
        }
        controller.push(new JSONObject().put("request", new JSONObject().put("subject", subject)
                .put("options", new JSONObject().put("object", state))));
    }
}
