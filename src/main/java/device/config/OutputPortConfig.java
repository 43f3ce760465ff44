/*
 * Adds optional output port fields, a module and a port number, to a Device, and writes them back
 * in toJson. A missing or JSON-null key reads in as null, and a null field is written as
 * JSONObject.NULL, so both keys are always present in the output.
 */
package device.config;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.model.Device;

public abstract class OutputPortConfig extends Device {
    private Integer module;
    private Integer outPortNumber;

    public OutputPortConfig(JSONObject json) throws JSONException {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
        // An absent key and an explicit null give the same result, so toJson cannot tell which one
        // the input had.
        this.module = (!json.has("module") || json.isNull("module")) ? null : Integer.valueOf(json.getInt("module"));
        this.outPortNumber = (!json.has("outPortNumber") || json.isNull("outPortNumber")) ? null : Integer.valueOf(json.getInt("outPortNumber"));
    }

    @Override // model.Device
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        // Writing NULL instead of skipping the key keeps "module" in the JSON, and it reads back
        // as null.
        Object value = this.module;
        if (value == null) {
            value = JSONObject.NULL;
        }
        object.put("module", value);
        Object modulePort = this.outPortNumber;
        if (modulePort == null) {
            modulePort = JSONObject.NULL;
        }
        object.put("outPortNumber", modulePort);
        return object;
    }
}
