/*
 * Input-port configuration for meter readings, built from JSON whose optional rate, units, value,
 * first-month and first-day fields become null when absent or JSON null. value can be replaced
 * after parsing through setValue. getStatusText turns the subtype code from the superclass into a
 * localized label.
 */
package sensors;

import android.content.Context;

import com.zentazo.dona.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

import device.config.InputPortConfig;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MeterSensor extends InputPortConfig {
    public static final Companion Companion;

    static {
        Companion = new Companion(null);
    }

    private Integer firstDayOfTheMonth;
    private Integer firstMonthOfTheYear;
    private Integer rate;
    private Integer units;
    private Double value;

    public MeterSensor(JSONObject json) throws JSONException {
        super(json);
        // This check runs only after the superclass constructor has already received json.
        Intrinsics.checkNotNullParameter(json, "json");

        // The same pattern serves every field: a present, non-null key is read, otherwise null. A
        // value that cannot be read as a number makes getInt or getDouble throw JSONException,
        // which aborts construction.
        this.rate = json.has("rate") && !json.isNull("rate") ?
                Integer.valueOf(json.getInt("rate")) :
                null;
        this.units = json.has("units") && !json.isNull("units") ?
                Integer.valueOf(json.getInt("units")) :
                null;
        this.value = json.has("value") && !json.isNull("value") ?
                Double.valueOf(json.getDouble("value")) :
                null;
        this.firstMonthOfTheYear = json.has("firstMonthOfTheYear") && !json.isNull("firstMonthOfTheYear") ?
                Integer.valueOf(json.getInt("firstMonthOfTheYear")) :
                null;
        this.firstDayOfTheMonth = json.has("firstDayOfTheMonth") && !json.isNull("firstDayOfTheMonth") ?
                Integer.valueOf(json.getInt("firstDayOfTheMonth")) :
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
        // Codes 10, 20, 30 and 40 map to the wind speed, water, gas and electricity labels. Any
        // other code, or no subtype, yields an empty string rather than null.
        if (type != null && type.intValue() == 10) {
            string = context.getString(R.string.wind_speed_meters);
            str = "context.getString(R.string.wind_speed_meters  )";
        } else {
            Integer type2 = getSubtype();
            if (type2 != null && type2.intValue() == 20) {
                string = context.getString(R.string.water_meters);
                str = "context.getString(R.string.water_meters       )";
            } else {
                Integer type3 = getSubtype();
                if (type3 != null && type3.intValue() == 30) {
                    string = context.getString(R.string.gas_meters);
                    str = "context.getString(R.string.gas_meters         )";
                } else {
                    Integer type4 = getSubtype();
                    if (type4 == null || type4.intValue() != 40) {
                        return "";
                    }
                    string = context.getString(R.string.electricity_meters);
                    str = "context.getString(R.string.electricity_meters )";
                }
            }
        }
        // str is the message of the exception Kotlin's check throws if getString returned null.
        Intrinsics.checkNotNullExpressionValue(string, str);

        return string;
    }

    /**
     * The companion has no members; the static initializer builds its single instance by passing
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
