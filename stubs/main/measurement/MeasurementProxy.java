// Stand-in for the Google analytics measurement service, which can't be had here: it only writes
// what it is given to the log.
package measurement;

import android.os.Bundle;
import android.util.Log;

public class MeasurementProxy {
    public void logEvent(String origin, String name, Bundle params) {
        Log.i("MeasurementProxy", origin + " event " + name + " " + params);
    }

    public void setUserProperty(String origin, String name, Object value) {
        Log.i("MeasurementProxy", origin + " user property " + name + " = " + value);
    }
}
