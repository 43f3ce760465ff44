/*
 * Holds a push message read from a JSONObject and can write it back as JSON. The constructor reads
 * fourteen keys, leaving a field null when its key is missing or holds JSON null, and turns the
 * numeric type and status codes into enum constants. toJson writes all fourteen keys back, using
 * JSONObject.NULL for null fields, so the output always has the full key set. Only status can
 * change after construction.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private String bodyLocKey;
    private String color;
    private Integer id;
    private String sound;
    private String title;
    private String collapseKey;
    private Long emissionDate;
    private Boolean instantaneous;
    private String onClickOpen;
    private String icon;
    private Integer target;
    /**
     * Set from the JSON status code by the constructor and changed afterwards through setStatus.
     */
    private DeliveryStatus status;
    private Integer timeToLive;
    private NotificationType type;

    public final String getBodyLocKey() {
        return this.bodyLocKey;
    }

    public final Long getEmissionDate() {
        return this.emissionDate;
    }

    public final DeliveryStatus getStatus() {
        return this.status;
    }

    public final String getTitle() {
         return title;
    }

    public final void setStatus(DeliveryStatus deliveryStatus) {
        this.status = deliveryStatus;
    }

    /**
     * Throws JSONException when a key holds a value of the wrong kind, such as text where getInt
     * or getBoolean expects a number or a boolean.
     */
    public PushMessage(JSONObject json) throws JSONException {
        super();
        Intrinsics.checkNotNullParameter(json, "json");
        // Checking both has and isNull makes a missing key and an explicit null both give null
        // instead of an exception or a "null" string.
        this.color = json.has("color") && !json.isNull("color")? json.getString("color"): null;
        this.bodyLocKey = json.has("bodyLocKey") && !json.isNull("bodyLocKey")? json.getString("bodyLocKey"): null;
        this.sound = json.has("sound") && !json.isNull("sound")? json.getString("sound"): null;
        this.icon = json.has("icon") && !json.isNull("icon")? json.getString("icon"): null;
        this.instantaneous = json.has("instantaneous") && !json.isNull("instantaneous")? json.getBoolean("instantaneous"): null;
        // The integer under type is handed to fromCode; the resulting enum is stored as received.
        this.type = json.has("type") && !json.isNull("type")? NotificationType.Companion.fromCode(json.getInt("type")): null;
        this.title = json.has("title") && !json.isNull("title")? json.getString("title"): null;
        this.target = json.has("target") && !json.isNull("target")? json.getInt("target"): null;
        this.timeToLive = json.has("timeToLive") && !json.isNull("timeToLive")? json.getInt("timeToLive"): null;
        this.emissionDate = json.has("emissionDate") && !json.isNull("emissionDate")? json.getLong("emissionDate"): null;
        this.onClickOpen = json.has("onClickOpen") && !json.isNull("onClickOpen")? json.getString("onClickOpen"): null;
        this.collapseKey = json.has("collapseKey") && !json.isNull("collapseKey")? json.getString("collapseKey"): null;
        this.id = json.has("id") && !json.isNull("id")? json.getInt("id"): null;
        this.status = json.has("status") && !json.isNull("status")? DeliveryStatus.Companion.fromCode(json.getInt("status")): null;
    }

    /**
     * Writes every field, so a message built from sparse JSON comes back with all fourteen keys
     * present.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // Writing JSONObject.NULL keeps the key with a JSON null, because putting a Java null
        // would drop the key.
        result.put("color", this.color == null? JSONObject.NULL: this.color);
        result.put("bodyLocKey", this.bodyLocKey == null? JSONObject.NULL: this.bodyLocKey);
        result.put("sound", this.sound == null? JSONObject.NULL: this.sound);
        result.put("icon", this.icon == null? JSONObject.NULL: this.icon);
        result.put("instantaneous", this.instantaneous == null? JSONObject.NULL: this.instantaneous);
        // The type is written as its enum ordinal, so reordering the NotificationType constants
        // changes the number written here.
        result.put("type", this.type == null? JSONObject.NULL: this.type.ordinal());
        result.put("title", this.title == null? JSONObject.NULL: this.title);
        result.put("target", this.target == null? JSONObject.NULL: this.target);
        result.put("timeToLive", this.timeToLive == null? JSONObject.NULL: this.timeToLive);
        result.put("emissionDate", this.emissionDate == null? JSONObject.NULL: this.emissionDate);
        result.put("onClickOpen", this.onClickOpen == null? JSONObject.NULL: this.onClickOpen);
        result.put("collapseKey", this.collapseKey == null? JSONObject.NULL: this.collapseKey);
        result.put("id", this.id == null? JSONObject.NULL: this.id);
        // The status is also written by ordinal, so its value follows the declaration order of
        // DeliveryStatus.
        result.put("status", this.status == null? JSONObject.NULL: this.status.ordinal());
        return result;
    }
}
