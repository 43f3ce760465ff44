/*
 * Keeps the ambiences in one live-data holder, which the first getAmbiancesLiveData call creates
 * and fills. After an update is accepted, the whole list is read again into that same holder, so
 * existing observers receive the stored state. An error reply to either request logs the user out.
 */
package app.ambiance;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.model.Automation;
import app.network.ListReader;
import app.network.SocketService;
import app.util.AppUtils;

import kotlin.Unit;

/** The ambiences, read from the controller once; saveAmbiance sends one back as an update. */
public final class AmbiancesViewModel extends ViewModel {
    private MutableLiveData<List<Automation>> ambiances;

    public final LiveData<List<Automation>> getAmbiancesLiveData(Activity activity) {
        if (this.ambiances == null) {
            this.ambiances = new MutableLiveData<>();
            loadAmbiances(activity);
        }
        return this.ambiances;
    }

    private void loadAmbiances(Activity activity) {
        ListReader.read(activity, ListReader.request("read", "ambience"), this.ambiances, Automation::new);
    }

    public final void saveAmbiance(final Activity activity, Automation automation) {
        try {
            // The request looks like {verb: update, subject: ambience, options: {object: <ambience
            // JSON>}}.
            JSONObject request = ListReader.request("update", "ambience")
                    .put("options", new JSONObject().put("object", automation.toJson()));
            SocketService.Companion.sendWithReconnect(activity, request, (response, error) -> {
                if (error != null) {
                    AppUtils.logout(activity.getApplicationContext(), activity);
                } else {
                    // This re-reads the full list rather than editing the held one.
                    loadAmbiances(activity);
                }
                return Unit.INSTANCE;
            });
        } catch (JSONException e) {
            // Building the request declares JSONException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
