/*
 * Pairs each notification kind with an integer code and looks kinds up by that code. A map filled
 * once in the static block, keyed by code in declaration order, backs Companion.fromCode, which
 * returns null for a code with no entry, for example 5.
 */
package app.model;

import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

public enum NotificationType {
    INFORMATION_NOTIFICATION(0),
    REQUEST_NOTIFICATION(1);

    public static final Companion Companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);
    private static final Map byCode;
    private final int code;

    static {
        NotificationType[] values = values();
        int index = 0;
        int capacity = kotlin.ranges.RangesKt.coerceAtLeast(MapsKt.mapCapacity(values.length), 16);
        LinkedHashMap map = new LinkedHashMap(capacity);
        int length = values.length;
        while (index < length) {
            NotificationType notificationType = values[index];
            index++;
            // The codes are distinct, so each put adds an entry; a repeated code would replace the
            // earlier constant.
            map.put(Integer.valueOf(notificationType.code), notificationType);
        }
        byCode = map;
    }

    private NotificationType(int code) {
        this.code = code;
    }

    /**
     * Returns the same map instance that fromCode reads, not a copy.
     */
    public static final Map getByCode() {
        return byCode;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final NotificationType fromCode(int code) {
            return (NotificationType) NotificationType.getByCode().get(Integer.valueOf(code));
        }
    }
}
