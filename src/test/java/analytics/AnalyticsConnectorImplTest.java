/*
 * Checks that AnalyticsConnectorImpl passes events and user properties on to its MeasurementProxy
 * only for some calls. With the origin "app" both get through, and with an empty origin neither
 * does.
 */
package analytics;

import static org.junit.Assert.*;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import measurement.MeasurementProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {
    @Test
    public void onlyCheckedEventsAndPropertiesReachMeasurement() {
        List<String> seen = new ArrayList<>();
        AnalyticsConnectorImpl connector = new AnalyticsConnectorImpl(new MeasurementProxy() {
            public void logEvent(String origin, String name, Bundle params) {
                // Records the name followed by the bundle's size. "opened0" therefore shows that
                // the proxy got an empty bundle even though null was passed in.
                seen.add(name + params.size());
            }

            public void setUserProperty(String origin, String name, Object value) {
                seen.add(name + "=" + value);
            }
        });
        connector.logEvent("app", "opened", null);
        connector.logEvent("", "opened", null);
        connector.setUserProperty("app", "plan", "pro");
        connector.setUserProperty("", "plan", "pro");
        // Only the two calls with origin "app" appear, in call order.
        assertEquals(Arrays.asList("opened0", "plan=pro"), seen);
    }
}
