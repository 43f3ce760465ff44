/*
 * Keeps the notifications in one live-data holder; the first loadNotifications call creates and
 * fills it, and later calls return it unchanged. After a delete succeeds, the holder is set to an
 * empty list locally instead of being read again. An error reply logs the user out.
 */
package app.house;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import app.model.PushMessage;
import app.network.ListReader;
import app.network.SocketService;
import app.util.AppUtils;

import kotlin.Unit;

/** The user's notifications, read from the controller once; clearNotifications deletes them there. */
public final class NotificationViewModel extends ViewModel {
    private MutableLiveData<List<PushMessage>> notifications;

    public final LiveData<List<PushMessage>> loadNotifications(Activity activity) {
        if (this.notifications == null) {
            this.notifications = new MutableLiveData<>();
            ListReader.read(activity, ListReader.request("read", "notification"), this.notifications, PushMessage::new);
        }
        return this.notifications;
    }

    public final void clearNotifications(final Activity activity) {
        // The request names no item, only the verb delete and the subject notification.
        SocketService.Companion.sendWithReconnect(activity, ListReader.request("delete", "notification"), (response, error) -> {
            if (error != null) {
                AppUtils.logout(activity.getApplicationContext(), activity);
            } else {
                // Observers get a fresh empty list without another round trip.
                this.notifications.postValue(new ArrayList<>());
            }
            return Unit.INSTANCE;
        });
    }
}
