/*
 * Handles push messages and token updates from Firebase Cloud Messaging. onMessageReceived logs
 * the notification fields, then passes the title and a localization key to showNotification. That
 * method resolves the key to a string resource and posts a notification that opens MainActivity.
 * onNewToken saves each new registration token in the default shared preferences.
 */
package com.zentazo.dona.ui.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentazo.dona.ui.MainActivity;
import com.zentazo.dona.ui.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * bodyMessage is a resource key, not display text, and the body shown is the resolved string,
     * or empty when the key is null or unknown. For example, the key alarm.on becomes alarm_on and
     * is looked up among the string resources.
     */
    private void showNotification(String titleMessage, String bodyMessage) {

        String messageContent = "";
        if (bodyMessage != null) {
            // The key names a string resource, with dots replaced by underscores.
            String bodyKey = bodyMessage.replace(".", "_");

            // getIdentifier returns 0 when no resource has that name, so messageContent stays
            // empty.
            int stringId = getResources().getIdentifier(bodyKey, "string", getPackageName());
            if (stringId != 0) {
                messageContent = getString(stringId);
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity. ONE_SHOT lets the
        // pending intent fire only once, and IMMUTABLE stops its intent from being changed by
        // whoever sends it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat
                .Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(titleMessage)
                .setContentText(messageContent)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on, and creating a channel with an id that already
        // exists leaves the existing one in place, so repeating this for each message adds no
        // channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Dona Home";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
        }

        // The fixed id 1001 means each new notification replaces the previous one rather than
        // stacking.
        notificationManager.notify(1001, notificationBuilder.build());


    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getNotification() != null) {

            Log.d(TAG, "Message Notification BodyLocalizationKey  : " + remoteMessage.getNotification().getBodyLocalizationKey());
            Log.d(TAG, "Message Notification Body                 : " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification Title                : " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification ClickAction          : " + remoteMessage.getNotification().getClickAction());
            Log.d(TAG, "Message Notification Color                : " + remoteMessage.getNotification().getColor());
            Log.d(TAG, "Message Notification Icon                 : " + remoteMessage.getNotification().getIcon());
            Log.d(TAG, "Message Notification Sound                : " + remoteMessage.getNotification().getSound());
            Log.d(TAG, "Message Notification Tag                  : " + remoteMessage.getNotification().getTag());
            Log.d(TAG, "Message Notification TitleLocalizationKey : " + remoteMessage.getNotification().getTitleLocalizationKey());

            String title;
            String messageKey;
            // A title localization key wins over the body key as the lookup key for the body text,
            // while the title itself comes from getTitle in both branches. If neither key is set,
            // messageKey is null and the body shows empty.
            if (remoteMessage.getNotification().getTitleLocalizationKey() != null) {
                title = remoteMessage.getNotification().getTitle();
                messageKey = remoteMessage.getNotification().getTitleLocalizationKey();
            } else {
                title = remoteMessage.getNotification().getTitle();
                messageKey = remoteMessage.getNotification().getBodyLocalizationKey();
            }

            showNotification(title, messageKey);


        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", token);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = sp.edit();
        // apply saves in the background without blocking the service, and each new token
        // overwrites the last one under the same key.
        editor.putString("com.zentazo.dona.ui.token", token).apply();
    }

}
