/*
 * Adapts one DeviceInfo to a list row. The icon follows the device's connection type, the title is
 * its IP, the subtitle joins the upper-cased MAC with the type name, and selecting the row builds
 * an IpSetupFragment from the raw reply bytes.
 */
package app.dona.device;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceListItemImpl implements DeviceListItem {
  private DeviceInfo device;

  @Override
  public int getIconResId() {
    return this.device.getConnectionType().getIconResId();
  }

  @Override
  public DeviceRecord getDevice() {
    return this.device;
  }

  @Override
  public String getTitle() {
    return this.device.getIp();
  }

  public DeviceListItemImpl(DeviceInfo deviceInfo) {
    Intrinsics.checkNotNullParameter(deviceInfo, "device");
    this.device = deviceInfo;
  }

  @Override
  public String getSubtitle() {
    String mac = this.device.getMacAddress().toUpperCase();
    Intrinsics.checkNotNullExpressionValue(mac, "this as java.lang.String).toUpperCase()");
    // For MAC "a4:cf:12:00:00:01" and a WIFI_LIGHT device this gives "A4:CF:12:00:00:01 • WIFI
    // LIGHT".
    String subtitle = String.format("%s \u2022 %s", Arrays.copyOf(new Object[]{mac, this.device.getTypeName()}, 2));
    Intrinsics.checkNotNullExpressionValue(subtitle, "format(this, *args)");
    return subtitle;
  }

  @Override
  public Fragment createFragment() {
    // Passes the unparsed reply, so the new screen rebuilds its own DeviceInfo state from the
    // original bytes.
    return IpSetupFragment.Companion.newInstance(this.device.getRawData());
  }
}
