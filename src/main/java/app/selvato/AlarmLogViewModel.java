/*
 * Asks the socket service for the master alarm log of one object over a time window and publishes
 * the entries as a LiveData list. The first call to observeAlarmLogs creates the LiveData and
 * sends the request. LogsResponseCallback later fills the shared logs list through the two static
 * accessors and posts it to the LiveData. Later calls return the same LiveData without sending
 * another request.
 */
package app.selvato;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.AlarmEvent;
import app.network.SocketService;

public final class AlarmLogViewModel extends ViewModel {
    /**
     * Stays null until the first observeAlarmLogs call, which also starts the only load.
     */
    private MutableLiveData model;
    /**
     * Cleared and refilled by LogsResponseCallback on each successful response, and the same
     * instance is posted each time.
     */
    private List logs;

    public AlarmLogViewModel() {
        this.logs = new ArrayList();
    }

    /**
     * These static accessors let LogsResponseCallback reach the private list and LiveData.
     */
    public static final List getLogs(final AlarmLogViewModel viewModel) {
        return viewModel.logs;
    }

    public static final MutableLiveData getAlarmLogsLiveData(final AlarmLogViewModel viewModel) {
        return viewModel.model;
    }

    /**
     * Builds three filters that are combined in one read request: objectId equals n, date greater
     * than n2, and date lesser than n3.
     */
    private final void loadAlarmLogs(final Activity activity, final int n, final long n2, final long n3) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("field", "objectId");
            jsonObject.put("operation", "equal");
            jsonObject.put("value", n);
            // Date bounds are sent in seconds.
            final JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("field", "date");
            jsonObject2.put("operation", "greater");
            // Milliseconds become whole seconds as a double; Math.rint rounds halves to even, so
            // 1500 ms gives 2.0 and 2500 ms also gives 2.0.
            jsonObject2.put("value", Math.rint(n2 / 1000.0));
            final JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("field", "date");
            jsonObject3.put("operation", "lesser");
            jsonObject3.put("value", Math.rint(n3 / 1000.0));
            final List list = new ArrayList<>();
            list.add(jsonObject);
            list.add(jsonObject2);
            list.add(jsonObject3);
            final JSONArray jsonArray = new JSONArray(list);
            final JSONObject jsonObject4 = new JSONObject();
            jsonObject4.put("verb", "read");
            jsonObject4.put("subject", "masterLog");
            jsonObject4.put("filters", jsonArray);
            SocketService.Companion.sendWithReconnect(activity, jsonObject4, new LogsResponseCallback(activity, this));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final LiveData<List<AlarmEvent>> observeAlarmLogs(final Activity activity, final int n, final long n2, final long n3) {
        // The window arguments count only on the first call; later calls with other bounds get the
        // already loaded data.
        if (this.model == null) {
            this.model = new MutableLiveData();
            this.loadAlarmLogs(activity, n, n2, n3);
        }
        final MutableLiveData model = this.model;
        return model;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable th) throws T {
        throw (T) th;
    }
}
