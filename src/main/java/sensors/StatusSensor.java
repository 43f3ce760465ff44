/*
 * Input-port configuration for sensors that report a discrete state, parsed from JSON whose
 * optional status field becomes null when absent or JSON null. status can be changed later through
 * setStatus. getStatusText walks a chain of subtype comparisons to pick a localized category label
 * from string resources, and returns an empty string for codes the chain does not list.
 */
package sensors;

import android.content.Context;

import com.zentazo.dona.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

import device.config.InputPortConfig;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StatusSensor extends InputPortConfig {
    public static final Companion Companion;

    static {
        Companion = new Companion(null);
    }

    /**
     * The integer code exactly as parsed or set; this class never reads it except through its
     * getter.
     */
    private Integer status;

    public StatusSensor(JSONObject json) throws JSONException {
        super(json);
        // Runs only after the superclass constructor has already received json.
        Intrinsics.checkNotNullParameter(json, "json");

        // A missing or null status leaves the field null, while a value that cannot be read as an
        // int throws JSONException out of the constructor.
        this.status = json.has("status") && !json.isNull("status") ?
                Integer.valueOf(json.getInt("status")) :
                null;
    }

    /**
     * Returns null when the JSON had no status and none has been set since.
     */
    public final Integer getStatus() {
        return this.status;
    }

    /**
     * Accepts null as well as any code.
     */
    public final void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String getStatusText(Context context) {
        String string;
        String str;
        Intrinsics.checkNotNullParameter(context, "context");
        // Codes use this class's own numbering and are tested in ascending order, so the first
        // match decides the label.
        Integer type = getSubtype();
        // Each branch rereads getSubtype() and checks it for null, so a null type falls through every
        // comparison.
        if (type != null && type.intValue() == 10) {
            // Code 10 maps to the same position label that RangeSensor uses for its code 10.
            string = context.getString(R.string.position_sensors);
            str = "context.getString(R.string.position_sensors    )";
        } else {
            Integer type2 = getSubtype();
            // Codes 20, 21 and 22 select the door, window and gate labels in turn.
            if (type2 != null && type2.intValue() == 20) {
                string = context.getString(R.string.door_sensors);
                str = "context.getString(R.string.door_sensors        )";
            } else {
                Integer type3 = getSubtype();
                if (type3 != null && type3.intValue() == 21) {
                    string = context.getString(R.string.window_sensors);
                    str = "context.getString(R.string.window_sensors      )";
                } else {
                    Integer type4 = getSubtype();
                    if (type4 != null && type4.intValue() == 22) {
                        string = context.getString(R.string.gate_sensors);
                        str = "context.getString(R.string.gate_sensors        )";
                    } else {
                        Integer type5 = getSubtype();
                        if (type5 != null && type5.intValue() == 30) {
                            // Code 30 selects iv_barrier_sensors.
                            string = context.getString(R.string.iv_barrier_sensors);
                            str = "context.getString(R.string.iv_barrier_sensors  )";
                        } else {
                            Integer type6 = getSubtype();
                            if (type6 != null && type6.intValue() == 40) {
                                // The temperature label is reached here with code 40, whereas
                                // RangeSensor reaches it with 20, so one label comes from
                                // different codes in different classes.
                                string = context.getString(R.string.temperature_sensors);
                                str = "context.getString(R.string.temperature_sensors )";
                            } else {
                                Integer type7 = getSubtype();
                                if (type7 != null && type7.intValue() == 50) {
                                    // Code 50 selects the flood label, and codes 60, 61 and 62
                                    // below select smoke, co2 and gas.
                                    string = context.getString(R.string.flood_sensors);
                                    str = "context.getString(R.string.flood_sensors       )";
                                } else {
                                    Integer type8 = getSubtype();
                                    if (type8 != null && type8.intValue() == 60) {
                                        string = context.getString(R.string.smoke_sensors);
                                        str = "context.getString(R.string.smoke_sensors       )";
                                    } else {
                                        Integer type9 = getSubtype();
                                        if (type9 != null && type9.intValue() == 61) {
                                            string = context.getString(R.string.co2_sensors);
                                            str = "context.getString(R.string.co2_sensors         )";
                                        } else {
                                            Integer type10 = getSubtype();
                                            if (type10 != null && type10.intValue() == 62) {
                                                string = context.getString(R.string.gas_sensors);
                                                str = "context.getString(R.string.gas_sensors         )";
                                            } else {
                                                Integer type11 = getSubtype();
                                                if (type11 != null && type11.intValue() == 70) {
                                                    // Rain and moisture use 70 and 71 here, not the 40
                                                    // and 41 used by RangeSensor.
                                                    string = context.getString(R.string.rain_sensors);
                                                    str = "context.getString(R.string.rain_sensors        )";
                                                } else {
                                                    Integer type12 = getSubtype();
                                                    if (type12 != null && type12.intValue() == 71) {
                                                        string = context.getString(R.string.moisture_sensors);
                                                        str = "context.getString(R.string.moisture_sensors    )";
                                                    } else {
                                                        Integer type13 = getSubtype();
                                                        // Codes between the listed values, such as 72 to 74,
                                                        // match no test and fall through to the final check.
                                                        if (type13 != null && type13.intValue() == 75) {
                                                            string = context.getString(R.string.crepuscular_sensors);
                                                            str = "context.getString(R.string.crepuscular_sensors )";
                                                        } else {
                                                            Integer type14 = getSubtype();
                                                            if (type14 != null && type14.intValue() == 80) {
                                                                // Codes 80 and 81 select the alarm status and alert
                                                                // labels.
                                                                string = context.getString(R.string.alarm_status_sensors);
                                                                str = "context.getString(R.string.alarm_status_sensors)";
                                                            } else {
                                                                Integer type15 = getSubtype();
                                                                if (type15 != null && type15.intValue() == 81) {
                                                                    string = context.getString(R.string.alert_sensors);
                                                                    str = "context.getString(R.string.alert_sensors       )";
                                                                } else {
                                                                    Integer type16 = getSubtype();
                                                                    // The final test is inverted: a null subtype or any
                                                                    // unlisted code, such as 45, returns "" without
                                                                    // calling getString. Only 90 goes on to the
                                                                    // vibration label.
                                                                    if (type16 == null || type16.intValue() != 90) {
                                                                        return "";
                                                                    }
                                                                    string = context.getString(R.string.vibration_sensors);
                                                                    str = "context.getString(R.string.vibration_sensors   )";
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // str is the message of the exception thrown if the selected getString call returned null.
        Intrinsics.checkNotNullExpressionValue(string, str);

        return string;
    }

    /**
     * The companion has no members; the static initializer creates its single instance by passing
     * null as the marker.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
