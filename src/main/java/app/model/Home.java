/*
 * Holds one Home record of ten mostly nullable values, keyed by a required name that the
 * constructor rejects when null. equals compares all ten fields with null-aware equality, and
 * hashCode mixes the same fields, so two Homes with equal fields hash alike. Only username,
 * password and notificationId can change after construction. The second constructor fills in
 * defaults from a bit mask and then calls the first one.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Home {
    private String name;
    private String dns;
    private Boolean secureDns;
    private String localIp;
    private Boolean secureLocalIp;
    private String username;
    private String password;
    private Boolean stayConnected;
    private String notificationId;
    private Boolean codeOnDisarmAlarm;

    /**
     * Prints every field, including password, in declaration order.
     */
    @Override
    public String toString() {
        return "Home(name=" + this.name + ", dns=" + this.dns + ", secureDns=" + this.secureDns + ", localIp=" + this.localIp + ", secureLocalIp=" + this.secureLocalIp + ", username=" + this.username + ", password=" + this.password + ", stayConnected=" + this.stayConnected + ", notificationId=" + this.notificationId + ", codeOnDisarmAlarm=" + this.codeOnDisarmAlarm + ')';
    }

    @Override
    public int hashCode() {
        // name needs no null check because the constructor throws on a null name.
        int result = this.name.hashCode();
        // Each step multiplies by 31 and adds the next field's hash, with null counting as 0; for
        // example a Home whose other nine fields are all null hashes to name.hashCode() times 31
        // to the ninth power, wrapping on overflow.
        result = result * 31 + (this.dns == null? 0: this.dns.hashCode());
        result = result * 31 + (this.secureDns == null? 0: this.secureDns.hashCode());
        result = result * 31 + (this.localIp == null? 0: this.localIp.hashCode());
        result = result * 31 + (this.secureLocalIp == null? 0: this.secureLocalIp.hashCode());
        result = result * 31 + (this.username == null? 0: this.username.hashCode());
        result = result * 31 + (this.password == null? 0: this.password.hashCode());
        result = result * 31 + (this.stayConnected == null? 0: this.stayConnected.hashCode());
        result = result * 31 + (this.notificationId == null? 0: this.notificationId.hashCode());
        result = result * 31 + (this.codeOnDisarmAlarm == null? 0: this.codeOnDisarmAlarm.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so any field
        // differing by null versus a value makes the Homes unequal.
        if(this == o) return true;
        if(!(o instanceof Home)) return false;
        Home home = (Home)o;
        if(!Intrinsics.areEqual(this.name, home.name)) return false;
        if(!Intrinsics.areEqual(this.dns, home.dns)) return false;
        if(!Intrinsics.areEqual(this.secureDns, home.secureDns)) return false;
        if(!Intrinsics.areEqual(this.localIp, home.localIp)) return false;
        if(!Intrinsics.areEqual(this.secureLocalIp, home.secureLocalIp)) return false;
        if(!Intrinsics.areEqual(this.username, home.username)) return false;
        if(!Intrinsics.areEqual(this.password, home.password)) return false;
        if(!Intrinsics.areEqual(this.stayConnected, home.stayConnected)) return false;
        if(!Intrinsics.areEqual(this.notificationId, home.notificationId)) return false;
        if(!Intrinsics.areEqual(this.codeOnDisarmAlarm, home.codeOnDisarmAlarm)) return false;
        return true;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDns() {
        return this.dns;
    }

    public final Boolean getSecureDns() {
        return this.secureDns;
    }

    public final String getLocalIp() {
        return this.localIp;
    }

    public final Boolean getSecureLocalIp() {
        return this.secureLocalIp;
    }

    public final String getUsername() {
        return this.username;
    }

    /**
     * Changing username, password or notificationId changes hashCode, so a Home held in a
     * hash-based set or map must be removed before it is changed.
     */
    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final Boolean getStayConnected() {
        return this.stayConnected;
    }

    public final String getNotificationId() {
        return this.notificationId;
    }

    public final void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public final Boolean getCodeOnDisarmAlarm() {
        return this.codeOnDisarmAlarm;
    }

    public Home(String name, String dns, Boolean secureDns, String localIp, Boolean secureLocalIp, String username, String password, Boolean stayConnected, String notificationId, Boolean codeOnDisarmAlarm) {
        super();
        // Throws NullPointerException when name is null, before any field is set.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.dns = dns;
        this.secureDns = secureDns;
        this.localIp = localIp;
        this.secureLocalIp = secureLocalIp;
        this.username = username;
        this.password = password;
        this.stayConnected = stayConnected;
        this.notificationId = notificationId;
        this.codeOnDisarmAlarm = codeOnDisarmAlarm;
    }

    // Default-arguments constructor: each set bit in mask leaves that parameter at null.
    public Home(String name, String dns, Boolean secureDns, String localIp, Boolean secureLocalIp, String username, String password, Boolean stayConnected, String notificationId, Boolean codeOnDisarmAlarm, int mask, DefaultConstructorMarker constructor) {
        // Bit 1 is never read because name has no default; for example mask 6 (2 plus 4) makes dns
        // and secureDns null while keeping the other passed values.
        this(name,
                (mask & 2) != 0 ? null : dns,
                (mask & 4) != 0 ? null : secureDns,
                (mask & 8) != 0 ? null : localIp,
                (mask & 16) != 0 ? null : secureLocalIp,
                (mask & 32) != 0 ? null : username,
                (mask & 64) != 0 ? null : password,
                (mask & 128) != 0 ? null : stayConnected,
                (mask & 256) != 0 ? null : notificationId,
                (mask & 512) != 0 ? null : codeOnDisarmAlarm);
    }
}
