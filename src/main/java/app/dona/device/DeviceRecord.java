/*
 * Minimal view of a discovered device: the raw bytes it reported and its MAC string.
 */
package app.dona.device;

public interface DeviceRecord {
  byte[] getRawData();

  String getMac();
}
