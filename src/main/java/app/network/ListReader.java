package app.network;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import kotlin.Unit;

/**
 * Sends a request whose reply carries a list, as the view models do: the payload, a string
 * holding a JSON array, becomes one item per element and is posted to the live data. An error
 * reply logs out.
 */
public final class ListReader {

    public interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    private ListReader() {
    }

    public static JSONObject request(String verb, String subject) {
        try {
            return new JSONObject().put("verb", verb).put("subject", subject);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> void read(final Activity activity, JSONObject request, final MutableLiveData<List<T>> target, final Parser<T> parser) {
        SocketService.Companion.sendWithReconnect(activity, request, (response, error) -> {
            if (error != null) {
                AppUtils.logout(activity.getApplicationContext(), activity);
                return Unit.INSTANCE;
            }
            try {
                JSONArray items = new JSONArray(response.getString("payload"));
                List<T> list = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    list.add(parser.parse(items.getJSONObject(i)));
                }
                target.postValue(list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return Unit.INSTANCE;
        });
    }
}
