/*
 * Handles the socket reply to the alarm log request made by AlarmLogViewModel. On an error it logs
 * the user out. Otherwise it rebuilds the view model's log list from the reply's payload and posts
 * that list to the view model's LiveData. invoke adapts it to the two-argument Kotlin function
 * type that the socket service calls.
 */
package app.selvato;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Lambda;

import app.model.AlarmEvent;
import app.util.AppUtils;

final class LogsResponseCallback extends Lambda implements Function2 {
    final Activity activity;
    final AlarmLogViewModel model;

    LogsResponseCallback(Activity activity, AlarmLogViewModel model) {
        super(2);
        this.activity = activity;
        this.model = model;
    }

    /**
     * Only the exception decides between the two paths. A null JSON object with no exception would
     * fail at getString and be rethrown.
     */
    public final void onLogsResponse(JSONObject jsonObject, Exception ex) {
        try {
            if (ex != null) {
                Context applicationContext = activity.getApplicationContext();
                AppUtils.logout(applicationContext, activity);
            } else {
                // The list is cleared before it is filled, so each reply replaces the earlier
                // entries instead of adding to them.
                AlarmLogViewModel.getLogs(model).clear();
                // The payload arrives as a string holding a JSON array, so it is parsed a second
                // time; each element becomes one AlarmEvent.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("payload"));
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jSONObject = jsonArray.getJSONObject(i);
                    List mutableList = AlarmLogViewModel.getLogs(model);
                    mutableList.add(new AlarmEvent(jSONObject));
                }
                MutableLiveData liveData = AlarmLogViewModel.getAlarmLogsLiveData(model);
                // postValue may be called from any thread and delivers the list to observers on
                // the main thread.
                liveData.postValue(AlarmLogViewModel.getLogs(model));
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        onLogsResponse((JSONObject) obj, (Exception) obj2);
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
