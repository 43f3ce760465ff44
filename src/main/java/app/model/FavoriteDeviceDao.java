/*
 * Declares the FavoriteDevice storage operations: insert, fetch by id, observe by dns as LiveData,
 * look up by device id and dns together, and delete.
 */
package app.model;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface FavoriteDeviceDao {
    void insert(FavoriteDevice favoriteDevice);

    /**
     * Takes an int even though FavoriteDevice ids are Long.
     */
    FavoriteDevice get(int id);

    LiveData<List<FavoriteDevice>> observeByDns(String dns);

    /**
     * Takes an int deviceId, so a caller holding the Integer from getDeviceId must unbox it, which
     * throws on null.
     */
    FavoriteDevice findByDeviceIdAndDns(int deviceId, String dns);

    void delete(FavoriteDevice favoriteDevice);
}
