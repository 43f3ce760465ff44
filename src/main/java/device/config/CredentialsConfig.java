/*
 * Builds a Device from JSON and adds a url, a username and a password, with a getter for each.
 */
package device.config;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.model.Device;

public final class CredentialsConfig extends Device {
    private String password;
    private String url;
    private String username;

    public CredentialsConfig(JSONObject json) throws JSONException {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
        // Each of the three keys is required here, since getString throws JSONException when the
        // key is missing.
        this.url = json.getString("url");
        this.username = json.getString("username");
        this.password = json.getString("password");
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getUsername() {
        return this.username;
    }
}
