/*
 * Exposes the alarm systems as live data. The first getAlarms call creates the holder and starts
 * one read, which fills it later. Later calls return that same holder without reading again.
 */
package alarmdetail;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.devices.AlarmSystem;
import app.network.ListReader;

/** The alarm systems, read from the controller once. */
public final class AlarmsViewModel extends ViewModel {
    private MutableLiveData<List<AlarmSystem>> alarms;

    public final LiveData<List<AlarmSystem>> getAlarms(Activity activity) {
        if (this.alarms == null) {
            this.alarms = new MutableLiveData<>();
            // The reply is parsed and posted asynchronously, so observers see an empty holder
            // until it arrives.
            ListReader.read(activity, ListReader.request("read", "alarm"), this.alarms, AlarmSystem::new);
        }
        return this.alarms;
    }
}
