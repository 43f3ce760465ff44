/*
 * Base class for devices, built from a JSON object that holds identity, state, type and network
 * settings. Each key that is absent or JSON null becomes a null field, while a present value of
 * the wrong type makes the constructor throw. toJson writes every field back under the same keys,
 * with null as JSON null, so its output parses back into the same field values. Subclasses can
 * override getStatusText and toJson.
 */
package app.model;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only some fields have getters. description, serialNumber, isStateful, isInterruptable, model,
 * ip, mask, gateway and dhcp can be read only through toJson.
 */
public abstract class Device {
    private Integer id;
    private String name;
    private String description;
    private Boolean enabled;
    private String serialNumber;
    private String type;
    private Boolean isStateful;
    private Boolean isInterruptable;
    private Integer subtype;
    private Integer model;
    private Boolean online;
    private String ip;
    private String mask;
    private String gateway;
    private Boolean dhcp;
    private Integer room;

    /**
     * Creates a Device from a JSON object.
     * @param json the JSON to populate this object from
     * @throws JSONException when a field present in the JSON has an unexpected type
     */
    public Device(JSONObject json) throws JSONException {

        // The has and isNull guard turns a JSON null into a Java null, so getInt, getString or
        // getBoolean only ever see a present, non-null value.
        id = json.has("id") && !json.isNull("id") ? Integer.valueOf(json.getInt("id")) : null;
        name = json.has("name") && !json.isNull("name") ? json.getString("name") : null;
        description = json.has("description") && !json.isNull("description") ? json.getString("description") : null;
        enabled = json.has("enabled") && !json.isNull("enabled") ? Boolean.valueOf(json.getBoolean("enabled")) : null;
        // String.valueOf on a result that is already a String returns the same text.
        serialNumber = json.has("serialNumber") && !json.isNull("serialNumber") ? String.valueOf(json.getString("serialNumber")) : null;
        type = json.has("type") && !json.isNull("type") ? String.valueOf(json.getString("type")) : null;

        isStateful = json.has("isStateful") && !json.isNull("isStateful")  ? Boolean.valueOf(json.getBoolean("isStateful")) : null;
        isInterruptable = json.has("isInterruptable") && !json.isNull("isInterruptable") ? Boolean.valueOf(json.getBoolean("isInterruptable")) : null;
        subtype = json.has("subtype") && !json.isNull("subtype") ? Integer.valueOf(json.getInt("subtype")) : null;
        model = json.has("model") && !json.isNull("model") ? Integer.valueOf(json.getInt("model")) : null;
        online = json.has("online") && !json.isNull("online") ? Boolean.valueOf(json.getBoolean("online")) : null;
        ip = json.has("ip") && !json.isNull("ip") ? json.getString("ip") : null;
        mask = json.has("mask") && !json.isNull("mask") ? json.getString("mask") : null;
        gateway =
                json.has("gateway") && !json.isNull("gateway") ? json.getString("gateway") : null;
        dhcp = json.has("dhcp") && !json.isNull("dhcp")  ? Boolean.valueOf(json.getBoolean("dhcp")) : null;
        room = json.has("room") && !json.isNull("room") ? Integer.valueOf(json.getInt("room")) : null;
    }

    public final Boolean getEnabled() {
        return this.enabled;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final Boolean getOnline() {
        return this.online;
    }

    public final Integer getRoom() {
        return this.room;
    }
    /**
     * The base version returns no status text; a subclass can override it to build text using the
     * Context.
     */
    public String getStatusText(@NonNull Context context) {
        return "";
    }

    public final Integer getSubtype() {
        return this.subtype;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * Converts device to a JSON object.
     * @return a JSON representation of the device
     * @throws JSONException when there is an error while populating the JSON object
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        // Writes every key the constructor reads, in the same names.
        JSONObject put = new JSONObject().put("id", this.id != null ? this.id : JSONObject.NULL);
        JSONObject put2 = put.put("name", this.name != null ? this.name : JSONObject.NULL);
        JSONObject put3 = put2.put("description", this.description != null ? this.description : JSONObject.NULL);
        JSONObject put4 = put3.put("enabled", this.enabled != null ? this.enabled : JSONObject.NULL);
        JSONObject put5 = put4.put("serialNumber", this.serialNumber != null ? this.serialNumber : JSONObject.NULL);
        JSONObject put6 = put5.put("type", this.type != null ? this.type : JSONObject.NULL);
        JSONObject put7 = put6.put("isStateful", this.isStateful != null ? this.isStateful : JSONObject.NULL);
        JSONObject put8 = put7.put("isInterruptable", this.isInterruptable != null ? this.isInterruptable : JSONObject.NULL);
        JSONObject put9 = put8.put("subtype", this.subtype != null ? this.subtype : JSONObject.NULL);
        JSONObject put10 = put9.put("model", this.model != null ? this.model : JSONObject.NULL);
        JSONObject put11 = put10.put("online", this.online != null ? this.online : JSONObject.NULL);
        JSONObject put12 = put11.put("ip", this.ip != null ? this.ip : JSONObject.NULL);
        JSONObject put13 = put12.put("mask", this.mask != null ? this.mask : JSONObject.NULL);
        JSONObject put14 = put13.put("gateway", this.gateway != null ? this.gateway : JSONObject.NULL);
        JSONObject put15 = put14.put("dhcp", this.dhcp != null ? this.dhcp : JSONObject.NULL);
        JSONObject put16 = put15.put("room", this.room != null ? this.room : JSONObject.NULL);
        return put16;
    }
}
