/*
 * Handles the reply to the "read deviceIn" request. It appends input sensors to the devices that
 * the output step already placed in the view model, then builds one group per (type, subtype) pair
 * among the online devices and posts the list to the view model's live data. sendWithReconnect
 * runs it through invoke with the reply and an error, which is null on success. Grouping reads the
 * whole devices list, so it relies on OutputLoader having cleared and refilled that list first.
 */
package app.devices2;

import android.app.Activity;

import kotlin.Unit;

import java.util.ArrayList;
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
            // When an error is reported the payload is not parsed, but grouping still runs over
            // the devices already in the list, so the output devices are still posted.
            if (exc == null) {
                JSONArray payload = new JSONArray(jsonObject.getString("payload"));
                int length = payload.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = payload.getJSONObject(i);
                    // Type codes that fromCode maps to null, and kinds other than the three sensor
                    // types, are skipped.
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
            ArrayList<Device> onlineDevices = new ArrayList<>();
            for (Device device : this.viewModel.getDevices()) {
                // Types are stored as strings and compared through parseInt against the enum
                // codes. A device is kept only when its type is set, it is neither a video camera
                // nor an intercom, and its online flag is exactly TRUE, so a null flag counts as
                // offline.
                if (device.getType() != null && Integer.parseInt(device.getType()) != DeviceType.VideoCamera.getCode() && Integer.parseInt(device.getType()) != DeviceType.Intercom.getCode() && Intrinsics.areEqual(device.getOnline(), Boolean.TRUE)) {
                    onlineDevices.add(device);
                }
            }
            // Keep one device per (type, subtype) pair.
            HashSet groupKeys = new HashSet();
            ArrayList firstOfEachGroup = new ArrayList();
            for (Device device : onlineDevices) {
                List groupKey = CollectionsKt.listOf(device.getType(), device.getSubtype());
                // HashSet.add returns false for a pair it has already seen, so the first device in
                // list order represents each group; listOf gives the pair value equality.
                if (groupKeys.add(groupKey)) {
                    firstOfEachGroup.add(device);
                }
            }
            DeviceGroupsViewModel.setDevicesFiltered(this.viewModel, firstOfEachGroup);
            for (Device groupDevice : (Iterable<Device>) DeviceGroupsViewModel.getDevicesFiltered(this.viewModel)) {
                List list = DeviceGroupsViewModel.getDeviceGroups(this.viewModel);
                String type = groupDevice.getType();
                // These checks throw if a representative has no type or no subtype; the online
                // filter already required a type, but it did not check the subtype.
                Intrinsics.checkNotNull(type);
                Integer subtype = groupDevice.getSubtype();
                Intrinsics.checkNotNull(subtype);
                int subtypeValue = subtype.intValue();
                String statusText = groupDevice.getStatusText(this.activity.getApplicationContext());
                // Count all devices sharing this group's type and subtype.
                ArrayList sameGroup = new ArrayList();
                // The count scans the unfiltered list, so offline devices of the same type and
                // subtype are included: two online dimmers and one offline dimmer of subtype 1
                // give one group with count 3.
                for (Device device : this.viewModel.getDevices()) {
                    if (Intrinsics.areEqual(device.getType(), groupDevice.getType()) && Intrinsics.areEqual(device.getSubtype(), groupDevice.getSubtype())) {
                        sameGroup.add(device);
                    }
                }
                list.add(new DeviceTypesFragment.DeviceGroup(type, subtypeValue, statusText, sameGroup.size()));
            }
            // postValue may be called from any thread, unlike setValue; OutputLoader cleared the
            // groups list before this run, so it holds only this load's groups.
            DeviceGroupsViewModel.getDeviceGroupsLiveData(this.viewModel).postValue(DeviceGroupsViewModel.getDeviceGroups(this.viewModel));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Object invoke(Object reply, Object error) {
        handleResponse((JSONObject) reply, (Exception) error);
        return Unit.INSTANCE;
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
