package analytics;

import android.os.Bundle;

/**
 * Passes events and user properties from an origin (a part of the app) to analytics.
 */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    void setUserProperty(String origin, String name, Object value);
}
