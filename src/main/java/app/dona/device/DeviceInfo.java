/*
 * Parses a device's UTF-8 JSON reply into network settings, versions and a DeviceType, and can
 * write the editable network settings back as a fixed 32-byte packet. The object is itself the
 * parsed JSONObject, so the constructor reads keys through optString and optInt, and a missing key
 * yields an empty string or 0. The constructor reads every field first, then uses the firmware
 * version to decide whether the final type comes from MTYPE or from the hardware version. The
 * setters change only the fields that toPacket reads; the JSON content and rawData keep the reply
 * as it was received.
 */
package app.dona.device;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;

import kotlin.text.StringsKt;

public final class DeviceInfo extends JSONObject implements DeviceRecord {
  /**
   * The same array passed to the constructor, not a copy; DeviceListItemImpl hands it to the setup
   * screen.
   */
  private byte[] rawData;
  private String mac;
  private String ip;
  private String subnetMask;
  private String gateway;
  private boolean dhcp;
  private final String firmwareVersion;
  private final String hardwareVersion;
  /**
   * Assigned twice in the constructor; only the second assignment, after the firmware check, is
   * kept.
   */
  private DeviceType type;
  private final boolean firmwareSupported;
  private final String serialNumber;

  @Override
  public byte[] getRawData() {
    return this.rawData;
  }

  @Override
  public String getMac() {
    return this.mac;
  }

  public final boolean isDhcp() {
    return this.dhcp;
  }

  public final String getFirmwareVersion() {
    return this.firmwareVersion;
  }

  public final String getHardwareVersion() {
    return this.hardwareVersion;
  }

  public final String getIp() {
    return this.ip;
  }

  /**
   * Delegates to the constant's own override, so UNKNOWN reports WIRED.
   */
  public ConnectionType getConnectionType() {
    return this.type.getConnectionType();
  }

  public final String getMacAddress() {
    return this.mac;
  }

  /**
   * Wi-Fi kinds override toString, so this gives "WIFI LIGHT" rather than "WIFI_LIGHT"; the other
   * kinds give the constant name.
   */
  public final String getTypeName() {
    return this.type.toString();
  }

  public final DeviceType getType() {
    return this.type;
  }

  public final String getGateway() {
    return this.gateway;
  }

  public final String getSubnetMask() {
    return this.subnetMask;
  }

  public final boolean isFirmwareSupported() {
    return this.firmwareSupported;
  }

  public final String getSerialNumber() {
    return this.serialNumber;
  }

  public final void setDhcp(boolean dhcp) {
    this.dhcp = dhcp;
  }

  public final void setIp(String ip) {
    // Throws NullPointerException on null, so these fields never hold null after a set.
    Intrinsics.checkNotNullParameter(ip, "<set-?>");
    this.ip = ip;
  }

  public final void setGateway(String gateway) {
    Intrinsics.checkNotNullParameter(gateway, "<set-?>");
    this.gateway = gateway;
  }

  public final void setSubnetMask(String subnetMask) {
    Intrinsics.checkNotNullParameter(subnetMask, "<set-?>");
    this.subnetMask = subnetMask;
  }

  public DeviceInfo(byte[] withData) throws JSONException {
    // Parsing happens here, before any field is read; text that is not a JSON object throws
    // JSONException, which DonaBroadcaster uses to drop the datagram.
    super(new String(withData, Charsets.UTF_8));
    Intrinsics.checkNotNullParameter(withData, "withData");
    String macValue = optString("MAC");
    Intrinsics.checkNotNullExpressionValue(macValue, "this.optString(\"MAC\")");
    this.mac = macValue;
    String ipValue = optString("IP");
    Intrinsics.checkNotNullExpressionValue(ipValue, "this.optString(\"IP\")");
    this.ip = ipValue;
    String gatewayValue = optString("GW");
    Intrinsics.checkNotNullExpressionValue(gatewayValue, "this.optString(\"GW\")");
    this.gateway = gatewayValue;
    String maskValue = optString("SM");
    Intrinsics.checkNotNullExpressionValue(maskValue, "this.optString(\"SM\")");
    this.subnetMask = maskValue;
    // Only the value 1 means DHCP; a missing key (0) or any other number means static settings.
    this.dhcp = optInt("DHCP") == 1;
    // Provisional value: a missing MTYPE reads as 0 and maps to DPU here, which the branch below
    // replaces.
    this.type = typeFromMessageType(optInt("MTYPE"));
    String serialValue = optString("SN");
    Intrinsics.checkNotNullExpressionValue(serialValue, "this.optString(\"SN\")");
    this.serialNumber = serialValue;
    String hardwareValue = optString("HW");
    Intrinsics.checkNotNullExpressionValue(hardwareValue, "this.optString(\"HW\")");
    this.hardwareVersion = hardwareValue;
    String firmwareValue = optString("FW");
    Intrinsics.checkNotNullExpressionValue(firmwareValue, "this.optString(\"FW\")");
    this.firmwareVersion = firmwareValue;
    this.rawData = withData;
    boolean supported = computeFirmwareSupported();
    this.firmwareSupported = supported;
    // supported firmware reports the type in MTYPE; otherwise it is derived from the hardware version
    if (supported) {
      // has() separates an absent MTYPE from an explicit 0, so a missing key gives UNKNOWN instead
      // of DPU.
      this.type = has("MTYPE") ? typeFromMessageType(optInt("MTYPE")) : DeviceType.UNKNOWN;
    } else {
      this.type = typeFromHardware();
    }
  }

  /**
   * Needs exactly three dot-separated parts with numeric major and minor; the third part is never
   * parsed. Examples: "1.2.0" is true, "1.1.9" false, "3.0.x" true, "1.2" false, and an empty
   * string splits into one part and is false.
   */
  private final boolean computeFirmwareSupported() {
    List parts = StringsKt.split(this.firmwareVersion, new String[]{"."}, false, 0);
    if (parts.size() != 3) {
      return false;
    }
    int major;
    int minor;
    try {
      major = Integer.parseInt((String) parts.get(0));
      minor = Integer.parseInt((String) parts.get(1));
    } catch (NumberFormatException e) {
      return false;
    }
    if (major > 1) {
      return true;
    }
    return major == 1 && minor >= 2;
  }

  private final DeviceType typeFromHardware() {
    // Splitting always yields at least one element, so get(0) works even for an empty hardware
    // string.
    List parts = StringsKt.split(this.hardwareVersion, new char[]{'.'}, false, 0);
    String first = (String) parts.get(0);
    // A one-character string hashes to its char code ("0" is 48, "2" is 50); the equals call
    // confirms the exact text. Examples: "0.9" gives D815, "1.4" gives D808.
    switch (first.hashCode()) {
      case 48:
        return first.equals("0") ? DeviceType.D815 : DeviceType.UNKNOWN;
      case 49:
        return first.equals("1") ? DeviceType.D808 : DeviceType.UNKNOWN;
      case 50:
        // The 2.x family needs a second part: "2.3" gives WIFI_OUTLET, while a bare "2" gives
        // UNKNOWN.
        if (!first.equals("2") || parts.size() < 2) {
          return DeviceType.UNKNOWN;
        }
        String second = (String) parts.get(1);
        switch (second.hashCode()) {
          case 49:
            return second.equals("1") ? DeviceType.WIFI_SHUTTER : DeviceType.UNKNOWN;
          case 50:
            return second.equals("2") ? DeviceType.WIFI_LIGHT : DeviceType.UNKNOWN;
          case 51:
            return second.equals("3") ? DeviceType.WIFI_OUTLET : DeviceType.UNKNOWN;
          default:
            return DeviceType.UNKNOWN;
        }
      default:
        return DeviceType.UNKNOWN;
    }
  }

  /**
   * Codes 0 to 5 match the codes declared on the DeviceType constants; any other value, including
   * 255, gives UNKNOWN.
   */
  public final DeviceType typeFromMessageType(int messageType) {
    if (messageType == 0) {
      return DeviceType.DPU;
    }
    if (messageType == 1) {
      return DeviceType.D815;
    }
    if (messageType == 2) {
      return DeviceType.D808;
    }
    if (messageType == 3) {
      return DeviceType.WIFI_SHUTTER;
    }
    if (messageType == 4) {
      return DeviceType.WIFI_LIGHT;
    }
    if (messageType != 5) {
      return DeviceType.UNKNOWN;
    }
    return DeviceType.WIFI_OUTLET;
  }

  // 32-byte layout: MAC (0-5), DHCP flag (6), IP (7-10), subnet mask (11-14), gateway (15-18)
  public byte[] toPacket() {
    // Bytes 19 to 31 are never written and stay zero.
    byte[] packet = new byte[32];
    // The MAC must have at least six colon-separated hex parts; "a4:cf" fails at index 2 with
    // IndexOutOfBoundsException, and a non-hex part throws NumberFormatException.
    List macParts = StringsKt.split(this.mac, new String[]{":"}, false, 0);
    for (int i = 0; i < 6; i++) {
      // The mask keeps the low 8 bits, so "ff" parses to 255 and is stored as the byte -1.
      packet[i] = (byte) (Integer.parseInt(((CharSequence) macParts.get(i)).toString(), CharsKt.checkRadix(16)) & 255);
    }
    packet[6] = this.dhcp ? (byte) 1 : (byte) 0;
    List ipParts = StringsKt.split(this.ip, new String[]{"."}, false, 0);
    for (int i = 0; i < 4; i++) {
      packet[i + 7] = (byte) (Integer.parseInt((String) ipParts.get(i)) & 255);
    }
    List maskParts = StringsKt.split(this.subnetMask, new String[]{"."}, false, 0);
    for (int i = 0; i < 4; i++) {
      packet[i + 11] = (byte) (Integer.parseInt((String) maskParts.get(i)) & 255);
    }
    List gatewayParts = StringsKt.split(this.gateway, new String[]{"."}, false, 0);
    for (int i = 0; i < 4; i++) {
      packet[i + 15] = (byte) (Integer.parseInt((String) gatewayParts.get(i)) & 255);
    }
    return packet;
  }
}
