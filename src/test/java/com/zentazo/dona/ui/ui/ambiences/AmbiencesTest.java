/*
 * Checks AmbiencesActivity, which lists each ambience from the controller with its name, an
 * Enabled or Disabled label, a switch, and a play button that is hidden for disabled ones. The
 * play icon switches between ic_play and ic_stop only as the controller pushes frames back.
 * Turning on the switch saves the ambience, and its row then shows Enabled. The last two tests
 * check the socket's general listeners across recreate and destroy. They also check that a
 * rejected request, caused by an "expired" token, logs out, including when the reply arrives after
 * the screen is gone.
 */
package com.zentazo.dona.ui.ui.ambiences;

import static host.StartApp.start;
import static host.StartApp.texts;
import static host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.zentazo.dona.ui.AppTest;
import com.zentazo.dona.ui.LoginActivity;
import com.zentazo.dona.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.network.SessionStore;
import app.network.SocketService;

/** The ambiences screen against the stand-in controller's ambiences (Movie night enabled, Away disabled). */
public class AmbiencesTest extends AppTest {

    private Activity open() {
        login();
        Activity activity = start(new Intent(context, AmbiencesActivity.class));
        // Waiting for position 1 waits until both rows are bound.
        waitFor(() -> row(activity, 1) != null);
        return activity;
    }

    private static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition looks rows up by adapter position and returns null
        // while the row is not laid out; row() passes that null on so waitFor can keep polling.
        RecyclerView.ViewHolder holder = ((RecyclerView) view(activity, R.id.recyclerView)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static ImageButton play(Activity activity, int position) {
        return row(activity, position).findViewById(R.id.imageButtonPlay);
    }

    private static int icon(Activity activity, int position) {
        // The shadow reports the resource id the drawable was inflated from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(play(activity, position).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsEachAmbienceWithItsStateSwitchAndButton() {
        Activity activity = open();
        assertEquals("Ambiences", activity.getTitle().toString());
        assertEquals(List.of("Movie night", "Enabled"), texts(row(activity, 0)));
        assertEquals(List.of("Away", "Disabled"), texts(row(activity, 1)));
        assertTrue(((Switch) row(activity, 0).findViewById(R.id.switchAmbiance)).isChecked());
        assertFalse(((Switch) row(activity, 1).findViewById(R.id.switchAmbiance)).isChecked());
        assertEquals(R.drawable.ic_play, icon(activity, 0));
        // The disabled ambience, Away, has no play button.
        assertEquals(View.GONE, play(activity, 1).getVisibility());
    }

    @Test
    public void playAndStopFollowTheFramesTheControllerPushes() {
        Activity activity = open();
        play(activity, 0).performClick();
        // The icon changes only when the controller's frame arrives, so the test waits instead of
        // asserting straight away.
        waitFor(() -> icon(activity, 0) == R.drawable.ic_stop);
        play(activity, 0).performClick();
        waitFor(() -> icon(activity, 0) == R.drawable.ic_play);
    }

    @Test
    public void theSwitchSavesTheAmbienceAndTheReloadShowsIt() {
        Activity activity = open();
        // The switch is clicked on the disabled Away row.
        row(activity, 1).findViewById(R.id.switchAmbiance).performClick();
        waitFor(() -> texts(row(activity, 1)).contains("Enabled"));
        // Once enabled, the row also shows its play button.
        assertEquals(View.VISIBLE, play(activity, 1).getVisibility());
    }

    @Test
    public void aNewViewKeepsOneListenerAndAnErrorAfterLeavingLogsOut() throws Exception {
        login();
        ActivityController<AmbiencesActivity> screen = Robolectric.buildActivity(AmbiencesActivity.class).setup();
        // recreate() destroys and rebuilds the activity, so exactly one listener means the new
        // instance added its own and the old one removed its listener.
        screen.recreate();
        waitFor(() -> row(screen.get(), 1) != null);
        assertEquals(1, SocketService.getGeneralListeners().size());
        // The "expired" token makes the controller reject the next request.
        SessionStore.setToken("expired");
        CountDownLatch release = holdReplies();
        int sent = SocketService.getPendingCallbacks().size();
        play(screen.get(), 0).performClick();
        waitFor(() -> SocketService.getPendingCallbacks().size() > sent);
        screen.pause().stop().destroy();
        // Destroying the screen removes its listener before the held reply is released.
        assertEquals(0, SocketService.getGeneralListeners().size());
        release.countDown();
        waitFor(() -> SessionStore.getToken() == null);
        // The refused reply still starts LoginActivity after the screen is gone.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anErrorReplyLogsOut() {
        login();
        // The token is spoiled before the screen opens, so the first load fails and the activity
        // finishes itself.
        SessionStore.setToken("expired");
        Activity activity = start(new Intent(context, AmbiencesActivity.class));
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
