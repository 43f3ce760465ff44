/*
 * Builds one LiveData of CameraConfig lists on the first loadDevices call and hands it to
 * ListReader.read with an intercom read request; later calls return that same LiveData.
 */
package app.selvato;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.network.ListReader;
import device.config.CameraConfig;

/** The video door intercoms, read from the controller once. */
public final class DeviceViewModel extends ViewModel {
    private MutableLiveData<List<CameraConfig>> devices;

    public final LiveData<List<CameraConfig>> loadDevices(Activity activity) {
        // Later calls ignore their activity argument.
        if (this.devices == null) {
            this.devices = new MutableLiveData<>();
            ListReader.read(activity, ListReader.request("read", "intercom"), this.devices, CameraConfig::new);
        }
        return this.devices;
    }
}
