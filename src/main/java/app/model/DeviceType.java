/*
 * Maps integer device-type codes to enum constants, using a lookup table built once when the enum
 * class initializes.
 */
package app.model;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum DeviceType {


    Analog(20),
    BinaryIn(10),
    Counter(30),
    OneWayInterruptor(40),
    ThreeWayInterruptor(50),
    BinaryOut(60),
    Pulse(61),
    Shutter(70),
    Dimmer(71),
    Intercom(81),
    VideoCamera(80);

    /**
     * The codes are distinct, so each one maps to exactly one constant in byCode; with a
     * duplicate, the later constant would overwrite the earlier one.
     */
    private final int code;
    @NonNull public static final Companion Companion = new Companion(null);

    @NonNull
    private static final Map byCode;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns null for a code with no constant. For example, fromCode(90) returns null and
         * fromCode(61) returns Pulse.
         */
        public final DeviceType fromCode(int code) {
            return (DeviceType) DeviceType.getByCode().get(code);
        }
    }

    static {
        DeviceType[] values = values();
        // The capacity comes from the constant count and is raised to at least 16; for these 11
        // constants it ends up as 16.
        int capacity = MapsKt.mapCapacity(values.length);
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        // Insertion follows declaration order, so iterating byCode gives Analog first and
        // VideoCamera last, not codes in ascending order.
        for (DeviceType deviceType : values) {
            linkedHashMap.put(Integer.valueOf(deviceType.code), deviceType);
        }
        byCode = linkedHashMap;
    }

    DeviceType(int code) {
        this.code = code;
    }
    public static final Map getByCode() {
        return byCode;
    }
    public final int getCode() {
        return this.code;
    }
}
