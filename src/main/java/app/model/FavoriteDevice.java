/*
 * Holds a favorite-device record as plain values, with value-based equality, hashing and a
 * readable toString. Two instances are equal only when all four fields match, where null matches
 * null.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * A favorite device, identified by its device identifier and DNS, with an optional counter.
 */
public final class FavoriteDevice {
    /**
     * A Long, unlike the Integer deviceId, and it may be null.
     */
    private  Long id;

    private Integer deviceId;

    private String dns;

    private Integer counter;

    public FavoriteDevice(Long id,Integer deviceId, String dns, Integer counter) {
        this.id = id;
        this.deviceId = deviceId;
        this.dns = dns;
        this.counter = counter;
    }

    public final Integer getCounter() {
        return this.counter;
    }

    public final Integer getDeviceId() {
        return this.deviceId;
    }

    public final String getDns() {
        return this.dns;
    }

    public final Long getId() {
        return this.id;
    }

    /**
     * Intrinsics.areEqual compares values in a null-safe way, so two null ids count as equal,
     * while a null never equals a non-null value.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof FavoriteDevice) {
            FavoriteDevice favoriteDevice = (FavoriteDevice) obj;
            {
                if (Intrinsics.areEqual(this.id, favoriteDevice.id)) {
                    if (Intrinsics.areEqual(this.deviceId, favoriteDevice.deviceId)) {
                        if (Intrinsics.areEqual(this.dns, favoriteDevice.dns)) {
                            if (Intrinsics.areEqual(this.counter, favoriteDevice.counter)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        Long idValue = this.id;
        int result = 0;
        // Folds id, deviceId, dns and counter with a multiplier of 31, using 0 for null. For id 1,
        // deviceId 2, and null dns and counter: 1*31 = 31, (31+2)*31 = 1023, 1023*31 = 31713, plus
        // 0 gives 31713.
        int idHash = (idValue == null ? 0 : idValue.hashCode()) * 31;
        Integer num = this.deviceId;
        int hashCode = (idHash + (num == null ? 0 : num.hashCode())) * 31;
        String str = this.dns;
        int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        Integer num2 = this.counter;
        if (num2 != null) {
            result = num2.hashCode();
        }
        return hashCode2 + result;
    }

    @Override
    public String toString() {
        // Prints each null field as the word null.
        return "FavoriteDevice(id=" + this.id + ", deviceId=" + this.deviceId + ", dns=" + this.dns + ", counter=" + this.counter + ")";
    }
}
