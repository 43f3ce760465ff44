/*
 * Holds the device list and the grouped summary that a screen observes, and starts the loading
 * chain the first time the groups are observed. observeDeviceGroups creates the live data once and
 * sends a "read deviceOut" request. OutputLoader refills the shared devices list from that reply
 * and then requests the inputs, and InputLoader groups everything and posts the result. The static
 * accessors let those two callbacks reach the private fields.
 */
package app.devices2;

import android.app.Activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import app.network.SocketService;

public final class DeviceGroupsViewModel extends ViewModel {
    /**
     * Set by InputLoader to one representative device per (type, subtype) pair; null until the
     * first input reply has been handled.
     */
    private List devicesFiltered;
    private MutableLiveData deviceGroupsLiveData;
    private final List<app.model.Device> devices = new ArrayList();
    private final List deviceGroups = new ArrayList();

    public static final List getDeviceGroups(DeviceGroupsViewModel viewModel) {
        return viewModel.deviceGroups;
    }

    public static final MutableLiveData getDeviceGroupsLiveData(DeviceGroupsViewModel viewModel) {
        return viewModel.deviceGroupsLiveData;
    }

    public static final List getDevicesFiltered(DeviceGroupsViewModel viewModel) {
        return viewModel.devicesFiltered;
    }

    public static final void setDevicesFiltered(DeviceGroupsViewModel viewModel, List devicesFiltered) {
        viewModel.devicesFiltered = devicesFiltered;
    }

    /**
     * Only sends the request; OutputLoader handles the reply later and chains the input request
     * itself.
     */
    private final void loadOutputDevices(Activity activity) {
        try {
            JSONObject request = new JSONObject();
            request.put("verb", "read");
            request.put("subject", "deviceOut");
            SocketService.Companion.sendWithReconnect(activity, request, new OutputLoader(activity, this));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final LiveData<List<DeviceTypesFragment.DeviceGroup>> observeDeviceGroups(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Only the first call starts a load; later calls return the same live data without sending
        // another request.
        if (this.deviceGroupsLiveData == null) {
            this.deviceGroupsLiveData = new MutableLiveData();
            loadOutputDevices(activity);
        }
        MutableLiveData liveData = this.deviceGroupsLiveData;
        if (liveData != null) {
            return liveData;
        }
        Intrinsics.throwUninitializedPropertyAccessException("deviceGroupsLiveData");
        return null;
    }

    public final List<app.model.Device> getDevices() {
        return this.devices;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
