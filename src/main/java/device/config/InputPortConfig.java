/*
 * Adds optional input port fields, a port number and a module, to a Device, and writes them back
 * out in toJson. Each field is null when its key is absent or JSON null, so the fields read in and
 * the fields written out match.
 */
package device.config;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.model.Device;

public abstract class InputPortConfig extends Device {
    private Integer inPortNumber;
    private Integer module;

    public InputPortConfig(JSONObject json) throws JSONException {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
        // For example, {"module": 2} yields inPortNumber null and module 2, and toJson then writes
        // "inPortNumber": null.
        this.inPortNumber = (!json.has("inPortNumber") || json.isNull("inPortNumber")) ? null : Integer.valueOf(json.getInt("inPortNumber"));
        this.module = (!json.has("module") || json.isNull("module")) ? null : Integer.valueOf(json.getInt("module"));
    }

    @Override // model.Device
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        // Null fields are written as JSONObject.NULL, so every key stays and reads back as null.
        object.put("inPortNumber", this.inPortNumber != null ? this.inPortNumber : JSONObject.NULL);
        object.put("module", this.module != null ? this.module : JSONObject.NULL);
        return object;
    }
}
