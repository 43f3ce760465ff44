/*
 * Models a switching output port by adding an optional status integer to OutputPortConfig, read
 * from JSON in the constructor and written back by toJson. getStatusText turns the subtype into an
 * appliance category label. It does so through a chain of separate comparisons against fixed
 * subtype codes, each returning a string resource, with the empty string for anything unmatched.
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
 * Generic switch device.
 */
public final class SwitchDevice extends OutputPortConfig {
    public static final SwitchDeviceCompanion companion = new SwitchDeviceCompanion((DefaultConstructorMarker)null);

    /**
     * Null when the JSON had no status key or held null there; the accessors read and replace it
     * without any checks.
     */
    private Integer status;

    /**
     * Compares the subtype with one code per branch and returns the matching resource. For
     * example, a subtype of 21 fails the 10 and 20 tests and returns R.string.ovens. A null
     * subtype fails every test and reaches the final empty string.
     */
    @Override
    public String getStatusText(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String str;
        // Each test checks for null before comparing, so a missing subtype never reaches the
        // numeric comparison.
        if (this.getSubtype() != null && this.getSubtype() == 10) {
            str = context.getString(R.string.lights);
            Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.lights)");
            return str;
        } else if (this.getSubtype() != null && this.getSubtype() == 20) {
            str = context.getString(R.string.outlets);
            Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.outlets)");
            return str;
        } else if (this.getSubtype() != null && this.getSubtype() == 21) {
            str = context.getString(R.string.ovens);
            Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.ovens)");
            return str;
        } else {
            // From here the tests are plain ifs rather than else-ifs. Their order does not change
            // the result, because each tests a different code and returns at once.
            if (this.getSubtype() != null && this.getSubtype() == 22) {
                str = context.getString(R.string.microwaves);
                Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.microwaves)");
                return str;
            } else {
                if (this.getSubtype() != null && this.getSubtype() == 23) {
                    str = context.getString(R.string.fridges);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.fridges)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 24) {
                    str = context.getString(R.string.toasters);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.toasters)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 25) {
                    str = context.getString(R.string.coffee_machines);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.coffee_machines)");
                    return str;
                }

                // Code 26 is not tested here between 25 and 27; its test comes after 80 at the end
                // of the chain.
                if (this.getSubtype() != null && this.getSubtype() == 27) {
                    str = context.getString(R.string.washing_machines);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.washing_machines)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 28) {
                    str = context.getString(R.string.dryers);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.dryers)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 40) {
                    str = context.getString(R.string.water_valves);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.water_valves)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 41) {
                    str = context.getString(R.string.gas_sprinklers);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.gas_sprinklers)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 50) {
                    str = context.getString(R.string.gas_valves);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.gas_valves)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 60) {
                    str = context.getString(R.string.tvs);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.tvs)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 70) {
                    str = context.getString(R.string.heaters);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.heaters)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 71) {
                    str = context.getString(R.string.air_circulators);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.air_circulators)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 72) {
                    str = context.getString(R.string.dehumidifiers);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.dehumidifiers)");
                    return str;
                }

                if (this.getSubtype() != null && this.getSubtype() == 80) {
                    str = context.getString(R.string.engines);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.engines)");
                    return str;
                }

                // Reached only after every other code has failed, so 26 still returns
                // R.string.dishwasher_machines, while unlisted codes such as 29 or 90 fall
                // through.
                if (this.getSubtype() != null && this.getSubtype() == 26) {
                    str = context.getString(R.string.dishwasher_machines);
                    Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.string.dishwasher_machines)");
                    return str;
                }
            }

            // Fallback for a null subtype or any code not listed above.
            return "";
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        // A null status is stored as JSONObject.NULL so the status key is always present; put with
        // a plain null would remove it.
        Object value = this.status;
        if (this.status == null) {
            value = JSONObject.NULL;
        }

        jsonObject.put("status", value);
        return jsonObject;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public SwitchDevice(JSONObject json) throws JSONException {
        super(json);
        // The null check follows super(json) because the superclass constructor call must come
        // first.
        Intrinsics.checkNotNullParameter(json, "json");
        Integer value;
        // A missing key or a JSON null leaves status null; any value getInt cannot read as an int
        // throws JSONException and aborts construction.
        if (json.has("status") && !json.isNull("status")) {
            value = json.getInt("status");
        } else {
            value = (Integer)null;
        }

        this.status = value;
    }

    /**
     * Holds no state and no methods; SwitchDevice creates one instance in its static companion
     * field.
     */
    public static final class SwitchDeviceCompanion {
        private SwitchDeviceCompanion() {
        }

        public SwitchDeviceCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
