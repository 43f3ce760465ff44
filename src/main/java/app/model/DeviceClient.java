/*
 * Reads and writes go through the FavoriteDevice DAO. One-shot calls pass through
 * ConnectionNotifier.offMainThread, which runs them on its worker thread and waits when called on
 * the main thread. getFavorites instead returns the DAO's live query directly.
 */
package app.model;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.zentazo.dona.ui.models.AppDatabase;

import java.util.List;

/**
 * The favorite devices of each controller address, kept in the FavoriteDevice table.
 */
public final class DeviceClient {
    private final FavoriteDeviceDao favoriteDeviceDao;

    public DeviceClient(Context context) {
        this.favoriteDeviceDao = AppDatabase.Companion.getInstance(context).getFavoriteDeviceDao();
    }

    public final LiveData<List<FavoriteDevice>> getFavorites(String ip) {
        // The address is matched against the stored dns value.
        return this.favoriteDeviceDao.observeByDns(ip);
    }

    /** The favorite for this device at this address, or null. */
    public final FavoriteDevice getFavorite(int deviceId, String ip) {
        return ConnectionNotifier.offMainThread(() -> this.favoriteDeviceDao.findByDeviceIdAndDns(deviceId, ip));
    }

    public final void add(FavoriteDevice favoriteDevice) {
        // It returns null only because offMainThread takes a Callable with a result.
        ConnectionNotifier.offMainThread(() -> {
            this.favoriteDeviceDao.insert(favoriteDevice);
            return null;
        });
    }

    public final void delete(FavoriteDevice favoriteDevice) {
        ConnectionNotifier.offMainThread(() -> {
            this.favoriteDeviceDao.delete(favoriteDevice);
            return null;
        });
    }
}
