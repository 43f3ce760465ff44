/*
 * Defines delivery states with fixed integer codes and resolves a code back to its state. The
 * static block indexes every constant by its code in a LinkedHashMap, and Companion.fromCode reads
 * that map, so fromCode(2) gives SEEN and an unknown code such as 9 gives null.
 */
package app.model;

import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

public enum DeliveryStatus {
    WAITING(0),
    DELIVERED(1),
    SEEN(2),
    EXPIRED(3),
    FAILED(4);

    public static final Companion Companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);
    private static final Map byCode;
    private final int code;

    static {
        DeliveryStatus[] values = values();
        int index = 0;
        // The capacity is at least 16, which is ample for five constants, so the map does not
        // resize while it is being filled.
        int capacity = kotlin.ranges.RangesKt.coerceAtLeast(MapsKt.mapCapacity(values.length), 16);
        LinkedHashMap map = new LinkedHashMap(capacity);
        int length = values.length;
        while (index < length) {
            DeliveryStatus deliveryStatus = values[index];
            index++;
            map.put(Integer.valueOf(deliveryStatus.code), deliveryStatus);
        }
        byCode = map;
    }

    private DeliveryStatus(int code) {
        this.code = code;
    }

    public static final Map getByCode() {
        return byCode;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final DeliveryStatus fromCode(int code) {
            return (DeliveryStatus) DeliveryStatus.getByCode().get(Integer.valueOf(code));
        }
    }
}
