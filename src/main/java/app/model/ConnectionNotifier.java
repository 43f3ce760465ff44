package app.model;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.zentazo.dona.ui.models.AppDatabase;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The saved homes, kept in AppDatabase's Home table, and the name of the selected one, kept in
 * login_prefs. Callers are on the main thread while the DAO refuses it, so there each DAO call runs
 * on a worker thread and is waited for.
 */
public final class ConnectionNotifier {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final Context context;
    private final HomeDao homeDao;
    private final SharedPreferences preferences;

    public ConnectionNotifier(Context context) {
        this.context = context.getApplicationContext();
        this.homeDao = AppDatabase.Companion.getInstance(this.context).getHomeDao();
        this.preferences = this.context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
    }

    static <T> T offMainThread(Callable<T> task) {
        try {
            return Looper.myLooper() == Looper.getMainLooper() ? worker.submit(task).get() : task.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The selected home, or null when none is selected or it no longer exists. */
    public final Home getHome() {
        String name = this.preferences.getString("homeName", null);
        return name == null ? null : offMainThread(() -> this.homeDao.findByName(name));
    }

    public final Home getSelectedHome() {
        return getHome();
    }

    public final boolean hasHome() {
        return offMainThread(this.homeDao::getCount) > 0;
    }

    public final LiveData<List<Home>> observeHomes() {
        return this.homeDao.observeAll();
    }

    public final LiveData<List<Home>> getHouses() {
        return observeHomes();
    }

    public final void save(Home home) {
        offMainThread(() -> {
            this.homeDao.insert(home);
            return null;
        });
    }

    public final void saveHome(Home home) {
        save(home);
    }

    public final void delete(Home home) {
        offMainThread(() -> {
            this.homeDao.delete(home);
            return null;
        });
    }

    public final void saveHomeName(String name) {
        this.preferences.edit().putString("homeName", name).apply();
    }

    /** Removes the notifications shown for the homes saved before this one. */
    public final void cancelNotification(String name) {
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Plays the notification sound. */
    public final void notifyUser() {
        Ringtone ringtone = RingtoneManager.getRingtone(this.context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
