package com.zentazo.dona.ui.ui.surveillance;

import static host.StartApp.start;
import static host.StartApp.texts;
import static host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zentazo.dona.ui.AppTest;
import com.zentazo.dona.ui.LoginActivity;
import com.zentazo.dona.ui.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.List;

import app.network.SessionStore;
import app.network.SocketService;

/** The surveillance screen against the stand-in controller's cameras (Garden camera on, Garage camera off). */
public class SurveillanceTest extends AppTest {

    /**
     * Row 1 is waited for because the list arrives in a socket reply after the screen starts; once
     * the second row is bound, both cameras are shown.
     */
    private Activity open() {
        login();
        Activity activity = start(new Intent(context, SurveillanceActivity.class));
        waitFor(() -> row(activity, 1) != null);
        return activity;
    }

    /**
     * Returns null until the adapter has laid out that position, which lets waitFor poll on it.
     */
    private static View row(Activity activity, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) view(activity, R.id.recycler_view)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void listsEachCameraAndReloadsOnItsEvent() throws Exception {
        Activity activity = open();
        assertEquals(List.of("Garden camera", "Enabled"), texts(row(activity, 0)));
        assertEquals(List.of("Garage camera", "Disabled"), texts(row(activity, 1)));
        SurveillanceFragment fragment = (SurveillanceFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        List<?> read = new ViewModelProvider(fragment).get(VideoCameraViewModel.class).getVideoCameras();
        Object shown = fragment.getItems().get(0);
        // Turning camera 501 off makes the controller send an event, and the screen reloads its
        // list on it.
        controller.cameras.enable(501, false);
        // The new reply is read on the socket's thread; the list the rows show changes only when
        // the main thread, held here, takes the new one and tells the adapter.
        long end = System.currentTimeMillis() + 10000;
        // Stops when the view model's list holds two items and the old first item is gone, meaning
        // the new reply was read, or after 10 seconds.
        while (!(read.size() == 2 && !read.contains(shown)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The fragment must still show the old object, so the new list reaches the rows only on
        // the main thread.
        assertSame(shown, fragment.getItems().get(0));
        waitFor(() -> texts(row(activity, 0)).contains("Disabled"));
    }

    @Test
    public void closingTheScreenRemovesItsEventListener() {
        login();
        ActivityController<SurveillanceActivity> screen = Robolectric.buildActivity(SurveillanceActivity.class).setup();
        waitFor(() -> row(screen.get(), 1) != null);
        // startController cleared the listeners, so this one is the screen's own.
        assertEquals(1, SocketService.getEventListeners().size());
        screen.pause().stop().destroy();
        assertEquals(0, SocketService.getEventListeners().size());
    }

    @Test
    public void aRowOpensTheCameraPageAndAnswersItsAuthentication() throws Exception {
        Activity activity = open();
        row(activity, 0).performClick();
        Activity camera = next(activity);
        assertEquals("Garden camera", camera.getTitle());
        WebView web = view(camera, R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://") && url.endsWith("/camera/501"));
        String[] credentials = {null};
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                credentials[0] = username + ":" + password;
            }
        }, new URL(url).getHost(), "Garden camera");
        // The credentials come from the intent that the row click built for the Garden camera.
        assertEquals("viewer:garden1", credentials[0]);
    }

    @Test
    public void anErrorReplyLogsOut() {
        login();
        // With a stale token the list request gets an error reply, and ListReader logs out on it,
        // which finishes the screen.
        SessionStore.setToken("expired");
        Activity activity = start(new Intent(context, SurveillanceActivity.class));
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
