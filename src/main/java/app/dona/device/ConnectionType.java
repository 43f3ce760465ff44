/*
 * Pairs each way a device connects with the drawable resource id used as its icon; DeviceType
 * picks the constant for each device kind.
 */
package app.dona.device;

import com.zentazo.dona.ui.R;

public enum ConnectionType {
    WIRED(R.drawable.ic_wired),
    WIRELESS(R.drawable.ic_wireless);


    private final int iconResId;

    ConnectionType(int resId) {
        this.iconResId = resId;
    }


    public final int getIconResId() {
        return this.iconResId;
    }
}
