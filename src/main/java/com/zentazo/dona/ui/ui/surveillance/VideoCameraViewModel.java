/*
 * Holds the list of video camera devices read over the socket service and exposes it as LiveData.
 * The first observeVideoCameras call creates the LiveData and sends a read request.
 * VideoCamerasCallback handles the response: it refills videoCameras and posts a copy. That first
 * call also registers a device-event listener, which sends the request again when an event carries
 * a listed device's id. The list is shared with the callback, which clears and fills it, and
 * onCleared unregisters the listener.
 */
package com.zentazo.dona.ui.ui.surveillance;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.Device;
import app.network.SocketService;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function3;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Lambda;

public final class VideoCameraViewModel extends ViewModel {

    /**
     * Null until observeVideoCameras runs; VideoCamerasCallback posts each new list to it.
     */
    private MutableLiveData videoCameraLiveData;

    /**
     * Filled by VideoCamerasCallback from each read response; the event listener scans it to match
     * device ids.
     */
    private List videoCameras = new ArrayList<>();

    // The event listener registered by observeVideoCameras, removed when the view model is cleared.
    private Function3 deviceEventListener;

    public final List getVideoCameras() {
        return videoCameras;
    }

    public final MutableLiveData getVideoCameraLiveData() {
        return videoCameraLiveData;
    }

    /**
     * The response arrives asynchronously at VideoCamerasCallback, so this method returns nothing
     * and the list changes later.
     */
    private final void fetchVideoCameras(Activity activity) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("verb", "read");
            payload.put("subject","videoCamera");

            SocketService.Companion.sendWithReconnect(
                    activity,
                    payload,
                    new VideoCamerasCallback(activity, this)
            );
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }
    }

    public final LiveData<List<device.config.CredentialsConfig>> observeVideoCameras(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        // Setup runs once per view model; later calls reuse the same LiveData without a new
        // request or a second listener.
        if (videoCameraLiveData == null) {
            videoCameraLiveData = new MutableLiveData<List<Device>>();

            fetchVideoCameras(activity);

            final class DeviceEventListener extends Lambda implements Function3 {

                DeviceEventListener() {
                    super(3);
                }

                public final void onDeviceEvent(
                        String subject, JSONObject payload, int deviceId
                    ) {
                    Intrinsics.checkNotNullParameter(subject, "subject");
                    Intrinsics.checkNotNullParameter(payload, "params");

                    // refresh list if the event is for a device that
                    // belongs to the list
                    Iterable devices = videoCameras;
                    for(Object element : devices) {
                        Device device = (Device) element;
                        // Entries with a null id are skipped; a request is sent for each matching
                        // entry, so two entries with the same id send two requests.
                        if (device.getId() !=null && deviceId == device.getId())
                            fetchVideoCameras(activity);
                    }

                }

                @Override
                public Object invoke(Object subject, Object payload, Object deviceId) {
                    // Adapts the untyped three-argument call; deviceId arrives as a Number and is
                    // narrowed to int.
                    onDeviceEvent((String) subject, (JSONObject) payload, ((Number) deviceId).intValue());
                    return Unit.INSTANCE;
                }
            }

            // Kept in a field so onCleared removes this same instance.
            deviceEventListener = new DeviceEventListener();
            SocketService.Companion.getEventListeners()
                    .add(deviceEventListener);
        }

        MutableLiveData livedata = null;
        // The block above assigns the field whenever it was null, so this check does not fail
        // here.
        if (videoCameraLiveData == null) Intrinsics.throwUninitializedPropertyAccessException("videocameraLiveData");
        livedata = videoCameraLiveData;

        return (LiveData) livedata;
    }

    @Override
    protected void onCleared() {
        // The listener captures this view model and the activity, so while it stays in the socket
        // service's list both remain reachable.
        SocketService.Companion.getEventListeners().remove(deviceEventListener);
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
