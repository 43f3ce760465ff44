/*
 * Handles the reply to the "read deviceOut" request. On success it clears the view model's devices
 * and groups, adds one object per output device, then sends "read deviceIn" with an InputLoader,
 * so inputs are always loaded after outputs. On an error it logs the user out and the chain stops
 * there.
 */
package app.devices2;

import android.app.Activity;
import android.util.Log;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.model.DeviceType;

import app.devices.DimmerDevice;
import app.devices.OutputDevice;
import app.devices.ShutterDevice;
import app.devices.SwitchDevice;

import app.network.SocketService;

final class OutputLoader extends Lambda implements Function2 {
    final Activity activity;
    final DeviceGroupsViewModel viewModel;

    OutputLoader(Activity activity, DeviceGroupsViewModel deviceGroupsViewModel) {
        super(2);
        this.activity = activity;
        this.viewModel = deviceGroupsViewModel;
    }

    public final void handleResponse(JSONObject jsonObject, Exception exc) {
        try {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            Log.d("smartapp", "load device types...");
            if (exc != null) {
                // No input request is sent on this path, so the live data receives no new groups.
                AppUtils.logout(this.activity.getApplicationContext(), this.activity);
                return;
            }
            // Clearing both lists here stops a repeated load from duplicating entries, because
            // InputLoader only appends.
            this.viewModel.getDevices().clear();
            DeviceGroupsViewModel.getDeviceGroups(this.viewModel).clear();
            // The payload arrives as a string holding a JSON array, so it is parsed again; a
            // malformed payload throws JSONException, which is rethrown unchecked.
            JSONArray payload = new JSONArray(jsonObject.getString("payload"));
            int length = payload.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = payload.getJSONObject(i);
                DeviceType deviceType = DeviceType.Companion.fromCode(item.getInt("type"));
                if (deviceType != null) {
                    // The four output kinds map to their four device classes; any other type code
                    // is ignored here.
                    switch (deviceType) {
                        case BinaryOut:
                            this.viewModel.getDevices().add(new SwitchDevice(item));
                            break;
                        case Pulse:
                            this.viewModel.getDevices().add(new OutputDevice(item));
                            break;
                        case Dimmer:
                            this.viewModel.getDevices().add(new DimmerDevice(item));
                            break;
                        case Shutter:
                            this.viewModel.getDevices().add(new ShutterDevice(item));
                            break;
                    }
                }
            }
            JSONObject request = new JSONObject();
            request.put("verb", "read");
            request.put("subject", "deviceIn");
            // The same view model and activity are passed on, so the next callback writes into the
            // same lists.
            SocketService.Companion.sendWithReconnect(this.activity, request, new InputLoader(this.viewModel, this.activity));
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
