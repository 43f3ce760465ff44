/*
 * Models a shutter output port with an optional percentage and process duration on top of
 * OutputPortConfig. Both are read from JSON in the constructor and written back by toJson under
 * the same key names. Its status text is a fixed shutters label.
 */
package app.devices;

import android.content.Context;

import com.zentazo.dona.ui.R;

import device.config.OutputPortConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic shutter device.
 */
public final class ShutterDevice extends OutputPortConfig {
    public static final ShutterDeviceCompanion companion = new ShutterDeviceCompanion((DefaultConstructorMarker)null);

    private Integer percentage;

    /**
     * Only read from JSON and written back by toJson; it stays null when the key is missing or
     * holds null.
     */
    private Integer processDuration;

    /**
     * Returns the shutters string resource regardless of subtype; the not-null check throws if
     * getString yields null.
     */
    @Override
    public String getStatusText(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String str = context.getString(R.string.shutters);
        Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.shutters)");
        return str;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // Each null field is written as JSONObject.NULL, so the output always carries both the
        // percentage and processDuration keys.
        Object value = this.percentage;
        if (this.percentage == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("percentage", value);
        value = this.processDuration;
        if (this.processDuration == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("processDuration", value);
        return jsonObject;
    }

    public final Integer getPercentage() {
        return this.percentage;
    }

    public final void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }

    public ShutterDevice(JSONObject json) throws JSONException {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
        Integer value;
        // Each key is read only when it is present and not JSON null; otherwise the field stays
        // null. getInt throws JSONException for a value it cannot read as an int.
        if (json.has("percentage") && !json.isNull("percentage")) {
            value = json.getInt("percentage");
        } else {
            value = (Integer)null;
        }

        this.percentage = value;
        if (json.has("processDuration") && !json.isNull("processDuration")) {
            value = json.getInt("processDuration");
        } else {
            value = (Integer)null;
        }

        this.processDuration = value;
    }

    /**
     * Holds no state and no methods; ShutterDevice creates one instance in its static companion
     * field.
     */
    public static final class ShutterDeviceCompanion {
        private ShutterDeviceCompanion() {
        }

        public ShutterDeviceCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
