/*
 * Builds a Device from JSON and adds four optional camera settings: a door lock number, a feed
 * port, a picture feed URI and a video feed URI. Each setting stays null when its key is absent or
 * holds JSON null. Getters expose the door lock, the feed port and the video URI.
 */
package device.config;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.model.Device;

public final class CameraConfig extends Device {
    private Integer doorLock;
    private Integer feedPort;
    private String pictureFeedUri;
    private String videoFeedUri;

    public CameraConfig(JSONObject json) throws JSONException {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
        // Checking has() and isNull() first keeps a missing or null key from reaching getInt,
        // which would throw; a present but non-numeric value still throws JSONException.
        this.doorLock = (!json.has("doorLock") || json.isNull("doorLock")) ? null : Integer.valueOf(json.getInt("doorLock"));
        this.feedPort = (!json.has("feedPort") || json.isNull("feedPort")) ? null : Integer.valueOf(json.getInt("feedPort"));
        this.pictureFeedUri = (!json.has("pictureFeedUri") || json.isNull("pictureFeedUri")) ? null : json.getString("pictureFeedUri");
        this.videoFeedUri = (!json.has("videoFeedUri") || json.isNull("videoFeedUri")) ? null : json.getString("videoFeedUri");
    }

    public final Integer getDoorLock() {
        return this.doorLock;
    }

    public final Integer getFeedPort() {
        return this.feedPort;
    }

    public final String getVideoFeedUri() {
        return this.videoFeedUri;
    }
}
