/*
 * Sends a user read request through SocketService.sendWithReconnect; the callback logs out on
 * error, or else replaces the session's current user with the matching entry from the payload.
 */
package main;

import android.app.Activity;

import androidx.lifecycle.ViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.User;
import app.network.ListReader;
import app.network.SessionStore;
import app.network.SocketService;
import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Reads the users again each time the main screen resumes and keeps the signed-in one current;
 * a failed read (an expired session) logs out.
 */
public final class MainViewModel extends ViewModel {

    public final void refresh(final Activity activity) {
        SocketService.Companion.sendWithReconnect(activity, ListReader.request("read", "user"), new Function2<JSONObject, Exception, Unit>() {
            @Override
            public Unit invoke(JSONObject response, Exception error) {
                // On any error the response is not read at all.
                if (error != null) {
                    AppUtils.logout(activity.getApplicationContext(), activity);
                    return Unit.INSTANCE;
                }
                User current = SessionStore.facade.getCurrentUser();
                JSONArray users = response.optJSONArray("payload");
                // With no current user or no payload array the loop never runs, so the session
                // stays unchanged.
                for (int i = 0; current != null && users != null && i < users.length(); i++) {
                    User user = User.companion.fromJson(users.optJSONObject(i));
                    // Users match by id, and a null current id never matches; if several entries
                    // share the id, the last one wins.
                    if (current.getId() != null && current.getId().equals(user.getId())) {
                        SessionStore.facade.setCurrentUser(user);
                    }
                }
                return Unit.INSTANCE;
            }
        });
    }
}
