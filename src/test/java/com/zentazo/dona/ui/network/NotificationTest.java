/*
 * Opens NotificationActivity through the main screen's notifications button, where the controller
 * supplies two notifications, the first one unread. The tests cover how rows are drawn, how a tap
 * toggles seen, and how the clear menu item empties the list. They also check that a refused
 * update logs out, even when its reply arrives after the screen was destroyed. To get that
 * refusal, send() first deletes the session on the controller, so the next update is rejected. The
 * last two tests cover push handling: MyFirebaseMessagingService posting a system notification
 * from a RemoteMessage, and FirebaseDataReceiver being registered for and receiving the C2DM
 * intent.
 */
package com.zentazo.dona.ui.network;

import static host.StartApp.start;
import static host.StartApp.texts;
import static host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.zentazo.dona.ui.AppTest;
import com.zentazo.dona.ui.LoginActivity;
import com.zentazo.dona.ui.MainActivity;
import com.zentazo.dona.ui.R;
import com.zentazo.dona.ui.ui.notifications.NotificationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.network.ListReader;
import app.network.SessionStore;
import app.network.SocketService;
import app.util.AppUtils;

/** The notifications list against the stand-in controller, and the push service and receiver. */
public class NotificationTest extends AppTest {

    /** Logs in, opens the main screen and its notifications button, and waits for the rows. */
    private Activity openList(int rows) {
        login();
        Activity main = start(new Intent(context, MainActivity.class));
        view(main, R.id.buttonNotifications).performClick();
        // next(main) is the activity the notifications button started.
        Activity list = next(main);
        RecyclerView recycler = view(list, R.id.recyclerView);
        // Rows arrive from an asynchronous socket reply, so the test waits for the expected count;
        // reading earlier would make row() return null.
        waitFor(() -> recycler.getChildCount() == rows);
        return list;
    }

    /**
     * getChildAt indexes laid-out children; they match adapter positions here because the two rows
     * fit on screen without scrolling.
     */
    private static View row(Activity list, int position) {
        return ((RecyclerView) view(list, R.id.recyclerView)).getChildAt(position);
    }

    private static int unread(Activity list, int position) {
        // VISIBLE means the row is unread, GONE means it has been seen.
        return row(list, position).findViewById(R.id.unreadImage).getVisibility();
    }

    /** Sends the request on the app's socket and returns the reply (an error reply as its message). */
    private static String send(String verb, String subject) throws Exception {
        // The future turns the asynchronous callback into a blocking call; get() throws after 5
        // seconds with no reply, which fails the test instead of letting it hang.
        CompletableFuture<String> reply = new CompletableFuture<>();
        SocketService.Companion.sendRequest(ListReader.request(verb, subject), (response, error) -> {
            // An error reply becomes its message, so callers can read both outcomes as plain text.
            reply.complete(error != null ? error.getMessage() : response.toString());
            return kotlin.Unit.INSTANCE;
        });
        return reply.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void listsTheUsersNotifications() {
        Activity list = openList(2);
        // The expected date and time are built with the app's own AppUtils formatters from
        // 1700000000000 ms, so the check holds whatever locale or time zone those formatters use.
        Date date = new Date(1700000000000L);
        assertEquals(Arrays.asList(AppUtils.formatDateLong(date), AppUtils.formatTime(date), "Alarm - The alarm went off"),
                texts(row(list, 0)));
        assertEquals("Front door - The front door was opened", texts(row(list, 1)).get(2));
        // The first row starts unread and the second starts seen.
        assertEquals(View.VISIBLE, unread(list, 0));
        assertEquals(View.GONE, unread(list, 1));
        assertEquals(View.GONE, view(list, R.id.emptyLayout).getVisibility());
    }

    @Test
    public void aTapTogglesSeenAndTheControllerKeepsIt() {
        Activity list = openList(2);
        // A tap flips the state both ways: the unread row becomes seen and the seen row becomes
        // unread.
        row(list, 0).performClick();
        row(list, 1).performClick();
        waitFor(() -> unread(list, 0) == View.GONE && unread(list, 1) == View.VISIBLE);
        // A new activity reloads the list from the controller, which shows the flipped states were
        // stored there and not only in the adapter.
        Activity again = start(new Intent(context, list.getClass()));
        waitFor(() -> ((RecyclerView) view(again, R.id.recyclerView)).getChildCount() == 2);
        assertEquals(View.GONE, unread(again, 0));
        assertEquals(View.VISIBLE, unread(again, 1));
    }

    @Test
    public void aFailedUpdateLogsOut() throws Exception {
        Activity list = openList(2);
        // Deleting the session makes the controller refuse the next update.
        send("delete", "session");
        row(list, 0).performClick();
        // The refused update finishes the screen, clears the token and starts LoginActivity.
        waitFor(list::isFinishing);
        assertNull(SessionStore.getToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedUpdateLogsOutAfterTheScreenIsLeft() throws Exception {
        login();
        // An ActivityController lets the test drive the lifecycle by hand and destroy the screen
        // mid-request.
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        waitFor(() -> ((RecyclerView) view(screen.get(), R.id.recyclerView)).getChildCount() == 2);
        send("delete", "session");
        // The latch is counted down only after the screen is destroyed, so the refused reply is
        // handled while its activity is gone.
        CountDownLatch release = holdReplies();
        // The size before the click is kept; waiting for it to grow confirms the update request
        // was sent before the screen is destroyed.
        int sent = SocketService.getPendingCallbacks().size();
        row(screen.get(), 0).performClick();
        waitFor(() -> SocketService.getPendingCallbacks().size() > sent);
        screen.pause().stop().destroy();
        release.countDown();
        waitFor(() -> SessionStore.getToken() == null);
        // The destroyed screen must still have started LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theClearItemEmptiesTheList() throws Exception {
        Activity list = openList(2);
        // Clicks the clear item in the options menu.
        shadowOf(list).clickMenuItem(R.id.item_clear);
        waitFor(() -> view(list, R.id.emptyLayout).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("No notifications at the moment"), texts(view(list, R.id.emptyLayout)));
        assertEquals(0, ((RecyclerView) view(list, R.id.recyclerView)).getChildCount());
        // Reading the notifications again returns an empty payload, "[]", which shows the
        // controller itself was emptied.
        assertEquals("[]", new JSONObject(send("read", "notification")).getString("payload"));
    }

    @Test
    public void aPushPostsANotificationThatOpensTheApp() {
        Bundle data = new Bundle();
        // The gcm.notification.* keys are how a RemoteMessage carries notification fields; the
        // body is a localization key that the posted text shows resolved to "The alarm went off".
        data.putString("gcm.notification.e", "1");
        data.putString("gcm.notification.title", "Alarm");
        data.putString("gcm.notification.body_loc_key", "push.alarm.triggered");
        // Creating the service through Robolectric runs its onCreate before onMessageReceived is
        // called directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        String channel = context.getString(R.string.default_notification_channel_id);
        assertEquals(channel, notification.getChannelId());
        // The channel must exist, since on Android 8 and later a notification on a channel that
        // was never created is not shown.
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals("Alarm", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The alarm went off", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theReceiverGetsThePushIntent() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.notification.title", "Alarm");
        // The permission is granted before sending, so a receiver that requires its sender to hold
        // it can still be reached.
        shadowOf((Application) context).grantPermissions("com.google.android.c2dm.permission.SEND");
        List<BroadcastReceiver> receivers = shadowOf((Application) context).getReceiversForIntent(push);
        // Exactly one receiver is registered for the C2DM receive action.
        assertEquals(1, receivers.size());
        FirebaseDataReceiver receiver = (FirebaseDataReceiver) receivers.get(0);
        context.sendBroadcast(push);
        // The receiver's context field is expected to be set once it has received the broadcast,
        // which is delivered asynchronously, hence the wait.
        waitFor(() -> receiver.context != null);
    }
}
