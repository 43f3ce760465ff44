/*
 * Models a generic output port that adds optional status and duration integers to
 * OutputPortConfig, and serves as the base class of AlarmSystem. The constructor lets the
 * superclass read its own fields, then reads status and duration, each left null when absent or
 * JSON null. toJson appends both keys to the superclass JSON. getStatusText picks a category label
 * from the subtype.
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
 * Generic output device.
 */
public class OutputDevice extends OutputPortConfig {

    public static final OutputDeviceCompanion companion = new OutputDeviceCompanion((DefaultConstructorMarker)null);

    /**
     * Null when the JSON had no status key or held null there.
     */
    private Integer status;

    private Integer duration;

    /**
     * Maps the subtype to a label: 10 gives R.string.sirens, 11 R.string.chimes, 20
     * R.string.locks, 30 R.string.arm_outputs, 31 R.string.disarm_output and 32
     * R.string.arm_disarm_outputs. Each test checks the subtype for null before comparing, so a
     * null subtype or any other code, such as 12, returns the empty string.
     */
    @Override
    public String getStatusText(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String str;
        if (this.getSubtype() != null && this.getSubtype() == 10) {
            str = context.getString(R.string.sirens);
            Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.sirens  )");
            return str;
        } else if (this.getSubtype() != null && this.getSubtype() == 11) {
            str = context.getString(R.string.chimes);
            Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.chimes               )");
            return str;
        } else if (this.getSubtype() != null && this.getSubtype() == 20) {
            str = context.getString(R.string.locks);
            Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.locks                )");
            return str;
        } else if (this.getSubtype() != null && this.getSubtype() == 30) {
            str = context.getString(R.string.arm_outputs);
            Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.arm_outputs          )");
            return str;
        } else if (this.getSubtype() != null && this.getSubtype() == 31) {
            str = context.getString(R.string.disarm_output);
            Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.disarm_output        )");
            return str;
        } else {
            // The empty string is the fallback for a null or unmatched subtype; only a subtype of
            // 32 replaces it below.
            str = "";
            if (this.getSubtype() != null) {
                if (this.getSubtype() == 32) {
                    str = context.getString(R.string.arm_disarm_outputs);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.arm_disarm_outputs   )");
                    return str;
                }
            }

            return str;
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // Null values are written as JSONObject.NULL so both keys are always present; put with a
        // plain null would remove the key instead.
        Object value = this.status;
        if (this.status == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("status", value);
        value = this.duration;
        if (this.duration == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("duration", value);
        return jsonObject;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public OutputDevice(JSONObject json) throws JSONException {
        super(json);
        // Runs after super(json), because Java requires the superclass constructor call to come
        // first.
        Intrinsics.checkNotNullParameter(json, "json");
        Integer value;
        // status and duration are parsed the same way: a missing key or JSON null gives null, and
        // a value getInt cannot read as an int throws JSONException and aborts construction.
        if (json.has("status") && !json.isNull("status")) {
            value = json.getInt("status");
        } else {
            value = (Integer)null;
        }

        this.status = value;
        if (json.has("duration") && !json.isNull("duration")) {
            value = json.getInt("duration");
        } else {
            value = (Integer)null;
        }

        this.duration = value;
    }

    /**
     * Holds no state and no methods; OutputDevice creates one instance in its static companion
     * field.
     */
    public static final class OutputDeviceCompanion {
        private OutputDeviceCompanion() {
        }

        public OutputDeviceCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
