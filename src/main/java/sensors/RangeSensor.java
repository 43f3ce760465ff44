/*
 * Input-port configuration for sensors that report a value within a scale, parsed from JSON.
 * maxScale, minScale, maxReadable, minReadable and value are each optional and are stored as null
 * when missing or JSON null. The scale bounds are integers, while the readable bounds and value
 * are doubles; only value is exposed, with a setter for later updates. getStatusText maps the
 * superclass subtype code to a localized category label.
 */
package sensors;

import android.content.Context;

import com.zentazo.dona.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

import device.config.InputPortConfig;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RangeSensor extends InputPortConfig {
    public static final Companion Companion;

    static {
        Companion = new Companion(null);
    }

    private Integer maxScale;
    private Integer minScale;
    private Double maxReadable;
    private Double minReadable;
    private Double value;

    public RangeSensor(JSONObject json) throws JSONException {
        super(json);
        // Runs only after the superclass constructor has already received json.
        Intrinsics.checkNotNullParameter(json, "json");

        // Present and non-null keys are read, anything else becomes null. A value that cannot be
        // read as a number throws JSONException out of the constructor.
        this.maxScale = json.has("maxScale") && !json.isNull("maxScale") ?
                Integer.valueOf(json.getInt("maxScale")) :
                null;
        this.minScale = json.has("minScale") && !json.isNull("minScale") ?
                Integer.valueOf(json.getInt("minScale")) :
                null;
        // getDouble also accepts an integral JSON number, so 100 is stored as 100.0.
        this.maxReadable = json.has("maxReadable") && !json.isNull("maxReadable") ?
                Double.valueOf(json.getDouble("maxReadable")) :
                null;
        this.minReadable = json.has("minReadable") && !json.isNull("minReadable") ?
                Double.valueOf(json.getDouble("minReadable")) :
                null;
        this.value = json.has("value") && !json.isNull("value") ?
                Double.valueOf(json.getDouble("value")) :
                null;
    }

    public final Double getValue() {
        return this.value;
    }

    public final void setValue(Double value) {
        this.value = value;
    }

    @Override
    public String getStatusText(Context context) {
        String string;
        String str;
        Intrinsics.checkNotNullParameter(context, "context");
        Integer type = getSubtype();
        // Codes are tested in order: 10 position, 20 temperature, 30 wind direction, 40 rain, 41
        // moisture, 42 humidity. The first match wins.
        if (type != null && type.intValue() == 10) {
            string = context.getString(R.string.position_sensors);
            str = "context.getString(R.string.position_sensors      )";
        } else {
            Integer type2 = getSubtype();
            if (type2 != null && type2.intValue() == 20) {
                string = context.getString(R.string.temperature_sensors);
                str = "context.getString(R.string.temperature_sensors   )";
            } else {
                Integer type3 = getSubtype();
                if (type3 != null && type3.intValue() == 30) {
                    string = context.getString(R.string.wind_direction_sensors);
                    str = "context.getString(R.string.wind_direction_sensors)";
                } else {
                    Integer type4 = getSubtype();
                    if (type4 != null && type4.intValue() == 40) {
                        string = context.getString(R.string.rain_sensors);
                        str = "context.getString(R.string.rain_sensors          )";
                    } else {
                        Integer type5 = getSubtype();
                        if (type5 != null && type5.intValue() == 41) {
                            string = context.getString(R.string.moisture_sensors);
                            str = "context.getString(R.string.moisture_sensors      )";
                        } else {
                            Integer type6 = getSubtype();
                            // The last test is inverted, so a null subtype or any code not matched
                            // above, such as 43, returns "" before any resource lookup.
                            if (type6 == null || type6.intValue() != 42) {
                                return "";
                            }
                            string = context.getString(R.string.humidity_sensors);
                            str = "context.getString(R.string.humidity_sensors      )";
                        }
                    }
                }
            }
        }
        // str is the message used if getString returned null.
        Intrinsics.checkNotNullExpressionValue(string, str);

        return string;
    }

    /**
     * The companion has no members; the static initializer creates its single instance with a null
     * marker.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
