/*
 * Lists the known device kinds, each with a numeric code and its own connection type. The three
 * wired models and UNKNOWN report WIRED, and the three Wi-Fi kinds report WIRELESS. The Wi-Fi
 * constants also override toString with space-separated display names, which
 * DeviceInfo.getTypeName shows; the other constants keep their names.
 */
package app.dona.device;

public enum DeviceType {
  DPU(0) {
    @Override
    public ConnectionType getConnectionType() {
      return ConnectionType.WIRED;
    }
  },
  D815(1) {
    @Override
    public ConnectionType getConnectionType() {
      return ConnectionType.WIRED;
    }
  },
  D808(2) {
    @Override
    public ConnectionType getConnectionType() {
      return ConnectionType.WIRED;
    }
  },
  WIFI_SHUTTER(3) {
    @Override
    public ConnectionType getConnectionType() {
      return ConnectionType.WIRELESS;
    }

    @Override
    public String toString() {
      return "WIFI SHUTTER";
    }
  },
  WIFI_LIGHT(4) {
    @Override
    public ConnectionType getConnectionType() {
      return ConnectionType.WIRELESS;
    }

    @Override
    public String toString() {
      return "WIFI LIGHT";
    }
  },
  WIFI_OUTLET(5) {
    @Override
    public ConnectionType getConnectionType() {
      return ConnectionType.WIRELESS;
    }

    @Override
    public String toString() {
      return "WIFI OUTLET";
    }
  },
  UNKNOWN(255) {
    @Override
    public ConnectionType getConnectionType() {
      return ConnectionType.WIRED;
    }
  };

  /**
   * Codes 0 to 5 equal the MTYPE values that DeviceInfo.typeFromMessageType maps to each constant;
   * UNKNOWN carries 255.
   */
  private final int code;

  public abstract ConnectionType getConnectionType();

  DeviceType(int code) {
    this.code = code;
  }
}
