/*
 * Handles the socket response to the video camera read request sent by VideoCameraViewModel. On an
 * error it calls AppUtils.logout with the application context and the activity. Otherwise it
 * parses the payload string as a JSON array, rebuilds the view model's list with one
 * CredentialsConfig per element, and posts a copy to the view model's LiveData.
 */
package com.zentazo.dona.ui.ui.surveillance;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import device.config.CredentialsConfig;
import app.util.AppUtils;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class VideoCamerasCallback extends Lambda implements Function2 {

    final Activity activity;
    final VideoCameraViewModel viewModel;

    @Override
    public Object invoke(Object response, Object error) {
        onVideoCamerasResponse((JSONObject) response, (Exception) error);
        return Unit.INSTANCE;
    }

    public final void onVideoCamerasResponse(JSONObject jsonObject, Exception e) {
        try {
            // The response must be non-null even on the error path, since this check runs before
            // the error is examined.
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");

            if (e!=null) {
                Context context = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(context, "activity.applicationContext");
                AppUtils.logout(context, activity);
            } else {
                // Clearing comes before parsing, so a JSONException midway leaves the list partly
                // filled while the LiveData keeps its previous value.
                viewModel.getVideoCameras().clear();
                // The payload holds the array as a string, so it is parsed a second time; a
                // two-element array yields two CredentialsConfig entries.
                String payloadStr = jsonObject.getString("payload");
                JSONArray camerasJson = new JSONArray(payloadStr);
                int cameraCount = camerasJson.length();

                for (int i = 0; i < cameraCount; i++) {
                    final JSONObject cameraJson = camerasJson.getJSONObject(i);
                    Intrinsics.checkNotNullExpressionValue(cameraJson, "cameraJson");
                    viewModel.getVideoCameras().add(
                            new CredentialsConfig(cameraJson)
                    );
                }

                MutableLiveData livedata = viewModel.getVideoCameraLiveData();
                // Fails only if observeVideoCameras never created the LiveData.
                if (livedata == null) Intrinsics.throwUninitializedPropertyAccessException("videocameraLiveData");

                // A copy is handed to the LiveData, so the list shown changes only on the main
                // thread, when the observer takes it.
                livedata.postValue(new ArrayList(viewModel.getVideoCameras()));
            }
        } catch (JSONException exception) {
            throw sneakyThrow(exception);
        }

    }

    VideoCamerasCallback(Activity activity, VideoCameraViewModel viewModel) {
        // Passes the function's arity of two to Lambda.
        super(2);
        this.activity = activity;
        this.viewModel = viewModel;
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
