/*
 * Models an alarm-system output as an OutputDevice that also carries optional alert, status, arm
 * and disarm numbers plus a coupling flag. The constructor first runs the OutputDevice and
 * OutputPortConfig constructors, then reads alertInput, statusInput, armOutput, disarmOutput and
 * coupledOutputs. Each of these is left null when its key is absent or holds JSON null. toJson
 * extends the JSON built up the superclass chain with the same five keys.
 */
package app.devices;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alarm system device.
 */
public final class AlarmSystem extends OutputDevice {
    private List items = new ArrayList();

    /**
     * Null means the JSON had no usable alertInput; the constructor maps both a missing key and an
     * explicit JSON null to null.
     */
    private Integer alertInput;

    private Integer statusInput;

    private Integer armOutput;

    private Integer disarmOutput;

    private Boolean coupledOutputs;

    @Override
    public JSONObject toJson() throws JSONException {
        // Starts from the superclass JSON, which already holds OutputDevice's status and duration
        // keys, so the keys added below sit alongside them.
        JSONObject jsonObject = super.toJson();

        // A null field is written as JSONObject.NULL rather than null, because put with a null
        // value removes the key instead of storing it; an absent alertInput therefore still
        // appears as "alertInput": null.
        Object value = this.alertInput;
        if (this.alertInput == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("alertInput", value);
        value = this.statusInput;
        if (this.statusInput == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("statusInput", value);
        value = this.armOutput;
        if (this.armOutput == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("armOutput", value);
        value = this.disarmOutput;
        if (this.disarmOutput == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("disarmOutput", value);
        value = this.coupledOutputs;
        if (this.coupledOutputs == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("coupledOutputs", value);
        return jsonObject;
    }

    public final Integer getAlertInput() {
        return this.alertInput;
    }

    public final Integer getArmOutput() {
        return this.armOutput;
    }

    public final Integer getDisarmOutput() {
        return this.disarmOutput;
    }

    public final Integer getStatusInput() {
        return this.statusInput;
    }

    public final Boolean getAlertFlag() {
        return this.alertFlag;
    }

    public final void setAlertFlag(Boolean alertFlag) {
        this.alertFlag = alertFlag;
    }

    private Boolean alertFlag;

    public final void setStatusInput(Integer statusInput) {
        this.statusInput = statusInput;
    }

    public AlarmSystem(JSONObject json) throws JSONException {
        super(json);
        // Java requires super(json) to run first, so this null check only takes effect after the
        // superclass constructors have already received the argument.
        Intrinsics.checkNotNullParameter(json, "json");
        Integer value;
        // has plus isNull treats a missing key and a JSON null alike; any other value goes to
        // getInt, which throws JSONException when it cannot be read as an int and so aborts
        // construction.
        if (json.has("alertInput") && !json.isNull("alertInput")) {
            value = json.getInt("alertInput");
        } else {
            value = (Integer)null;
        }

        this.alertInput = value;
        if (json.has("statusInput") && !json.isNull("statusInput")) {
            value = json.getInt("statusInput");
        } else {
            value = (Integer)null;
        }

        this.statusInput = value;
        if (json.has("armOutput") && !json.isNull("armOutput")) {
            value = json.getInt("armOutput");
        } else {
            value = (Integer)null;
        }

        this.armOutput = value;
        if (json.has("disarmOutput") && !json.isNull("disarmOutput")) {
            value = json.getInt("disarmOutput");
        } else {
            value = (Integer)null;
        }

        this.disarmOutput = value;
        Boolean flag;
        // getBoolean throws JSONException when the value is neither a boolean nor a string it can
        // convert to one.
        if (json.has("coupledOutputs") && !json.isNull("coupledOutputs")) {
            flag = json.getBoolean("coupledOutputs");
        } else {
            flag = (Boolean)null;
        }

        this.coupledOutputs = flag;
    }
}
