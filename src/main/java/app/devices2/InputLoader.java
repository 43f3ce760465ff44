package app.devices2;

import android.app.Activity;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.model.Device;
import app.model.DeviceType;

import sensors.MeterSensor;
import sensors.RangeSensor;
import sensors.StatusSensor;

/**
 * Handles the input device response. It adds sensors, then builds one group per type and subtype
 * from all loaded devices and publishes the groups.
 */
final class InputLoader extends Lambda implements Function2 {
    final Activity activity;
    final DeviceGroupsViewModel viewModel;

    InputLoader(DeviceGroupsViewModel deviceGroupsViewModel, Activity activity) {
        super(2);
        this.viewModel = deviceGroupsViewModel;
        this.activity = activity;
    }

    public final void handleResponse(JSONObject jsonObject, Exception exc) {
        try {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // On error the sensors are skipped, but groups are still built from the output devices
            // already loaded.
            if (exc == null) {
                JSONArray payload = new JSONArray(jsonObject.getString("payload"));
                int length = payload.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = payload.getJSONObject(i);
                    DeviceType deviceType = DeviceType.Companion.fromCode(item.getInt("type"));
                    if (deviceType != null) {
                        switch (deviceType) {
                            case BinaryIn:
                                this.viewModel.getDevices().add(new StatusSensor(item));
                                break;
                            case Analog:
                                this.viewModel.getDevices().add(new RangeSensor(item));
                                break;
                            case Counter:
                                this.viewModel.getDevices().add(new MeterSensor(item));
                                break;
                        }
                    }
                }
            }
            DeviceGroupsViewModel deviceGroupsViewModel = this.viewModel;
            Collection devices = deviceGroupsViewModel.getDevices();
            ArrayList arrayList = new ArrayList();
            for (Object obj : devices) {
                Device device = (Device) obj;
                // Video cameras, intercoms and devices not reported online never form a group.
                if (device.getType() != null && Integer.parseInt(device.getType()) != DeviceType.VideoCamera.getCode() && Integer.parseInt(device.getType()) != DeviceType.Intercom.getCode() && Intrinsics.areEqual(device.getOnline(), Boolean.TRUE)) {
                    arrayList.add(obj);
                }
            }
            // Keep one device per (type, subtype) pair.
            HashSet hashSet = new HashSet();
            ArrayList arrayList2 = new ArrayList();
            for (Object obj2 : arrayList) {
                Device device2 = (Device) obj2;
                List groupKey = CollectionsKt.listOf(device2.getType(), device2.getSubtype());
                if (hashSet.add(groupKey)) {
                    arrayList2.add(obj2);
                }
            }
            DeviceGroupsViewModel.setDevicesFiltered(deviceGroupsViewModel, arrayList2);
            for (Device device3 : (Iterable<Device>) DeviceGroupsViewModel.getDevicesFiltered(this.viewModel)) {
                // The group list is not cleared here; it relies on OutputLoader having cleared it
                // before the input request.
                List list = DeviceGroupsViewModel.getDeviceGroups(this.viewModel);
                String type = device3.getType();
                Intrinsics.checkNotNull(type);
                Integer subtype = device3.getSubtype();
                Intrinsics.checkNotNull(subtype);
                int subtypeValue = subtype.intValue();
                Activity activity = this.activity;
                // The group's status text comes from the first online device with this type and
                // subtype.
                String statusText = device3.getStatusText(activity.getApplicationContext());
                // Count all devices sharing this group's type and subtype.
                ArrayList sameGroup = new ArrayList();
                // Counts over the unfiltered device list, so offline devices are included.
                // Example: three switches of one subtype, one offline, give a count of 3.
                for (Object obj3 : this.viewModel.getDevices()) {
                    Device device4 = (Device) obj3;
                    if (Intrinsics.areEqual(device4.getType(), device3.getType()) && Intrinsics.areEqual(device4.getSubtype(), device3.getSubtype())) {
                        sameGroup.add(obj3);
                    }
                }
                list.add(new DeviceTypesFragment.DeviceGroup(type, subtypeValue, statusText, sameGroup.size()));
            }
            DeviceGroupsViewModel.getDeviceGroupsLiveData(this.viewModel).postValue(DeviceGroupsViewModel.getDeviceGroups(this.viewModel));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        handleResponse((JSONObject) obj, (Exception) obj2);
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
