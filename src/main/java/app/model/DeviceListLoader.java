/*
 * load sends a read for the divisions and at once returns the DAO's live query for the address.
 * Observers first see the stored rows, then the refreshed ones once store writes them. store
 * parses the payload, clears the table, and inserts each division tagged with the address, all in
 * one task. An error reply skips store, so the stored rows remain.
 */
package app.model;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.zentazo.dona.ui.models.AppDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.network.ListReader;
import app.network.SocketService;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The divisions (rooms) of the controller at an address. They are kept in the Division table and
 * refreshed from the controller on each load; a failed read keeps the stored ones.
 */
public final class DeviceListLoader {
    private final Context context;
    private final DivisionDao divisionDao;

    public DeviceListLoader(Context context) {
        this.context = context;
        this.divisionDao = AppDatabase.Companion.getInstance(context).getDivisionDao();
    }

    public final LiveData<List<Division>> load(final String ip) {
        SocketService.Companion.sendWithReconnect(this.context, ListReader.request("read", "division"), new Function2<JSONObject, Exception, Unit>() {
            @Override
            public Unit invoke(JSONObject response, Exception error) {
                if (error == null) {
                    store(ip, response);
                }
                return Unit.INSTANCE;
            }
        });
        // This is returned before the reply arrives; rows written later reach observers through
        // this query.
        return this.divisionDao.observeByDns(ip);
    }

    private void store(String ip, JSONObject response) {
        try {
            // The payload is a string holding a JSON array; for example, "[{...},{...}]" yields
            // two divisions.
            JSONArray divisions = new JSONArray(response.getString("payload"));
            ConnectionNotifier.offMainThread(() -> {
                // deleteAll clears every row, whatever its address, before the new rows are
                // inserted.
                this.divisionDao.deleteAll();
                for (int i = 0; i < divisions.length(); i++) {
                    Division division = new Division(divisions.getJSONObject(i));
                    division.setDns(ip);
                    this.divisionDao.insert(division);
                }
                return null;
            });
        } catch (JSONException e) {
            // A JSONException inside the lambda surfaces from offMainThread as
            // IllegalStateException, so this catch covers only parsing the payload.
            throw new IllegalStateException(e);
        }
    }
}
