// Stand-in for the home controller (a server that commands other machines), used by the README's start command and the tests.
package controller;

import org.json.JSONArray;

/** The controller's divisions (rooms.json: id, name, floor), read with `read division`. */
class Rooms {
    final JSONArray divisions;

    Rooms(Controller controller) throws Exception {
        divisions = (JSONArray) controller.data("rooms.json");
        controller.on("read division", request -> Controller.payload(Controller.select(divisions, request)));
    }
}
