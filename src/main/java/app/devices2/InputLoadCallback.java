/*
 * Second stage of the device load: parses the deviceIn reply, appends sensors to the view model's
 * shared list after the outputs added by the first stage, then posts the whole list. It holds the
 * view model and reaches its private state through static accessors.
 */
package app.devices2;

import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.model.DeviceType;
import sensors.MeterSensor;
import sensors.RangeSensor;
import sensors.StatusSensor;

final class InputLoadCallback extends Lambda implements Function2 {
    final DeviceViewModel viewModel;

    InputLoadCallback(DeviceViewModel viewModel) {
        super(2);
        this.viewModel = viewModel;
    }

    /**
     * Called through invoke with the reply object and an exception that is null on success.
     */
    public final void onResult(JSONObject jsonObject, Exception exc) {
        try {
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // On error parsing is skipped but the post below still runs, so observers receive the
            // outputs-only list.
            if (exc == null) {
                // As in the output stage, the payload is a string that itself contains the JSON
                // array.
                JSONArray array = new JSONArray(jsonObject.getString("payload"));
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject input = array.getJSONObject(i);
                    // Unknown type codes yield null and are skipped; output kinds fall to the
                    // default branch.
                    DeviceType type = DeviceType.Companion.fromCode(input.getInt("type"));
                    if (type != null) {
                        switch (type) {
                            case BinaryIn:
                                List statusSensors = DeviceViewModel.getDevices(viewModel);
                                Intrinsics.checkNotNullExpressionValue(input, "input");
                                statusSensors.add(new StatusSensor(input));
                                break;
                            case Analog:
                                List rangeSensors = DeviceViewModel.getDevices(viewModel);
                                Intrinsics.checkNotNullExpressionValue(input, "input");
                                rangeSensors.add(new RangeSensor(input));
                                break;
                            case Counter:
                                List meterSensors = DeviceViewModel.getDevices(viewModel);
                                Intrinsics.checkNotNullExpressionValue(input, "input");
                                meterSensors.add(new MeterSensor(input));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // getLiveDevices assigns the LiveData before starting the load, so it is set by the
            // time this runs.
            MutableLiveData liveData = DeviceViewModel.getDevicesLiveData(viewModel);
            if (liveData == null) {
                Intrinsics.throwUninitializedPropertyAccessException("devicesLiveData");
                liveData = null;
            }
            // postValue hands the value to the main thread, so this may run on whatever thread
            // delivers the reply.
            liveData.postValue(DeviceViewModel.getDevices(viewModel));
        } catch (Throwable th) {
            throw sneakyRethrow(th);
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        onResult((JSONObject) obj, (Exception) obj2);
        return Unit.INSTANCE;
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
