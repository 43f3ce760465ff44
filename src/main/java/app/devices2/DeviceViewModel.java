/*
 * Loads the device list over the socket service in two chained requests and exposes it as
 * LiveData. The first call to getLiveDevices creates the LiveData and starts loadDevices, whose
 * callback clears the shared list, adds output devices from the reply, then sends a second read
 * handled by InputLoadCallback, which appends input sensors and posts the list. The static
 * accessors let that separate callback class reach the private list and LiveData. Later calls
 * return the same LiveData without loading again.
 */
package app.devices2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.devices.DimmerDevice;
import app.devices.OutputDevice;
import app.devices.ShutterDevice;
import app.devices.SwitchDevice;
import app.model.DeviceType;
import app.network.SocketService;
import app.util.AppUtils;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DeviceViewModel extends ViewModel {
    private List pendingDevices = new ArrayList();
    /**
     * Filled in place by both callbacks and posted itself rather than a copy, so observers receive
     * this very list object.
     */
    private List devices = new ArrayList();
    /**
     * Stays null until the first getLiveDevices call, and that null is what decides whether a load
     * is started.
     */
    private MutableLiveData devicesLiveData;

    /**
     * Static accessors give InputLoadCallback, which lives outside this class, access to the
     * private state.
     */
    public static final List getDevices(DeviceViewModel viewModel) {
        return viewModel.devices;
    }

    public static final MutableLiveData getDevicesLiveData(DeviceViewModel viewModel) {
        return viewModel.devicesLiveData;
    }

    /**
     * Sends the request {"verb":"read","subject":"deviceOut"}; the list is filled in
     * OutputLoadCallback, not here, and the activity is kept for logout and the follow-up request.
     */
    private final void loadDevices(final Activity activity) {
        try {
            JSONObject object = new JSONObject();
            object.put("verb", "read");
            object.put("subject", "deviceOut");
            // Reads the output devices, then requests the input devices.
            final class OutputLoadCallback extends Lambda implements Function2 {
                OutputLoadCallback() {
                    super(2);
                }

                @Override
                public Object invoke(Object obj, Object obj2) {
                    onResult((JSONObject) obj, (Exception) obj2);
                    return Unit.INSTANCE;
                }

                public final void onResult(JSONObject jsonObject, Exception exc) {
                    try {
                        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
                        Log.d("devicehub", "load devices");
                        // Clearing comes before the error check, so a failed reply leaves the list
                        // empty and a repeated reply does not duplicate entries.
                        DeviceViewModel.getDevices(DeviceViewModel.this).clear();
                        // On error the user is logged out and no input request or post follows, so
                        // the LiveData gets no value from this load.
                        if (exc != null) {
                            Context applicationContext = activity.getApplicationContext();
                            Intrinsics.checkNotNullExpressionValue(applicationContext, "activity.applicationContext");
                            AppUtils.logout(applicationContext, activity);
                        } else {
                            // The payload field holds a JSON array encoded as a string, so it is
                            // parsed a second time rather than read with getJSONArray.
                            JSONArray array = new JSONArray(jsonObject.getString("payload"));
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject output = array.getJSONObject(i);
                                DeviceType type = DeviceType.Companion.fromCode(output.getInt("type"));
                                // Codes that fromCode does not map give null and the entry is
                                // skipped.
                                if (type != null) {
                                    switch (type) {
                                        case BinaryOut:
                                            List switchDevices = DeviceViewModel.getDevices(DeviceViewModel.this);
                                            Intrinsics.checkNotNullExpressionValue(output, "output");
                                            switchDevices.add(new SwitchDevice(output));
                                            break;
                                        case Pulse:
                                            List pulseDevices = DeviceViewModel.getDevices(DeviceViewModel.this);
                                            Intrinsics.checkNotNullExpressionValue(output, "output");
                                            pulseDevices.add(new OutputDevice(output));
                                            break;
                                        case Shutter:
                                            List shutterDevices = DeviceViewModel.getDevices(DeviceViewModel.this);
                                            Intrinsics.checkNotNullExpressionValue(output, "output");
                                            shutterDevices.add(new ShutterDevice(output));
                                            break;
                                        case Dimmer:
                                            List dimmerDevices = DeviceViewModel.getDevices(DeviceViewModel.this);
                                            Intrinsics.checkNotNullExpressionValue(output, "output");
                                            dimmerDevices.add(new DimmerDevice(output));
                                            break;
                                        // Other types, such as the input kinds handled by
                                        // InputLoadCallback, are ignored in this stage.
                                        default:
                                            break;
                                    }
                                }
                            }
                            // The input read is sent only after every output is added, so the
                            // posted list holds outputs in payload order followed by inputs.
                            JSONObject inputRequest = new JSONObject();
                            inputRequest.put("verb", "read");
                            inputRequest.put("subject", "deviceIn");
                            SocketService.Companion.sendWithReconnect(activity, inputRequest, new InputLoadCallback(DeviceViewModel.this));
                        }
                    } catch (Throwable th) {
                        // Lets checked exceptions such as JSONException leave invoke, which cannot
                        // declare them, without wrapping.
                        throw sneakyRethrow(th);
                    }
                }
            }
            SocketService.Companion.sendWithReconnect(activity, object, new OutputLoadCallback());
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    /**
     * Only the first call's activity is used by the load; later calls just return the existing
     * LiveData.
     */
    public final LiveData<List<app.model.Device>> getLiveDevices(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (this.devicesLiveData == null) {
            this.devicesLiveData = new MutableLiveData();
            loadDevices(activity);
        }
        MutableLiveData liveData = this.devicesLiveData;
        if (liveData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("devicesLiveData");
            liveData = null;
        }
        return liveData;
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to T is erased, so any throwable passes through; the RuntimeException return
        // type lets callers write throw sneakyRethrow(th).
        throw (T) thrown;
    }
}
