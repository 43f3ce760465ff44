/*
 * Models a dimmer output port by adding an optional percentage to the OutputPortConfig data, read
 * from JSON in the constructor and written back by toJson; its status text is a fixed dimmers
 * label.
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
 * Generic dimmer device.
 */
public final class DimmerDevice extends OutputPortConfig {
    public static final DimmerDeviceCompanion companion = new DimmerDeviceCompanion((DefaultConstructorMarker)null);

    private Integer percentage;

    /**
     * Returns the dimmers string resource whatever the subtype is; the not-null check throws if
     * getString returns null.
     */
    @Override
    public String getStatusText(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String str = context.getString(R.string.dimmers);
        Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.dimmers)");
        return str;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // A null percentage is stored as JSONObject.NULL so the key stays in the output; put with
        // a plain null would remove it.
        Object value = this.percentage;
        if (this.percentage == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("percentage", value);
        return jsonObject;
    }

    public final Integer getPercentage() {
        return this.percentage;
    }

    public final void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }

    public DimmerDevice(JSONObject json) throws JSONException {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
        Integer value;
        // A missing key and a JSON null both leave percentage null; a value getInt cannot read as
        // an int throws JSONException.
        if (json.has("percentage") && !json.isNull("percentage")) {
            value = json.getInt("percentage");
        } else {
            value = (Integer)null;
        }

        this.percentage = value;
    }

    /**
     * Holds no state and no methods; DimmerDevice creates one instance in its static companion
     * field.
     */
    public static final class DimmerDeviceCompanion {
        private DimmerDeviceCompanion() {
        }

        public DimmerDeviceCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
