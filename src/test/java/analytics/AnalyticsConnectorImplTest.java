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
                seen.add(name + params.size());
            }

            public void setUserProperty(String origin, String name, Object value) {
                seen.add(name + "=" + value);
            }
        });
        Bundle reserved = new Bundle();
        reserved.putString("_hidden", "x");
        connector.logEvent("app", "opened", null);
        connector.logEvent("", "opened", null);
        connector.logEvent("app", "_opened", null);
        connector.logEvent("app", "opened", reserved);
        connector.setUserProperty("app", "plan", "pro");
        connector.setUserProperty("", "plan", "pro");
        connector.setUserProperty("app", "", "pro");
        assertEquals(Arrays.asList("opened0", "plan=pro"), seen);
    }
}
