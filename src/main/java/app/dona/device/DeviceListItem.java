/*
 * Row contract for a device list: icon, device, title, subtitle and the Fragment it opens.
 */
package app.dona.device;

import androidx.fragment.app.Fragment;

public interface DeviceListItem {
  int getIconResId();

  DeviceRecord getDevice();

  String getTitle();

  String getSubtitle();

  Fragment createFragment();
}
