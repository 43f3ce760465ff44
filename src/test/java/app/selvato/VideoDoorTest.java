/*
 * Exercises the video door screens against a controller.Controller server that is started again on
 * port 80 before each test. It covers the intercom list, one intercom's feed in a web view with
 * its HTTP login, the full-screen viewer, the open button, the photo log and logging out after an
 * error reply. Helpers chain login, the main screen's button and the intercom click, and wait with
 * waitFor for each screen's content, so each test starts where it needs to.
 */
package app.selvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static host.StartApp.start;
import static host.StartApp.texts;
import static host.StartApp.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentazo.dona.ui.AppTest;
import com.zentazo.dona.ui.LoginActivity;
import com.zentazo.dona.ui.MainActivity;
import com.zentazo.dona.ui.R;
import com.zentazo.dona.ui.ui.surveillance.CamWebViewActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.network.SessionStore;
import app.network.SocketService;
import app.util.AppUtils;
import controller.Controller;
import kotlin.Unit;

/** The video door: intercom list, feed, door opening and photo log, against the stand-in controller. */
public class VideoDoorTest extends AppTest {

    /** The controller on port 80, so that the home is a bare host, as a real controller's is. */
    @Before
    public void startOnPort80() throws Exception {
        // The running controller is stopped before a new one binds port 80, and the field then
        // holds the new one.
        controller.stop();
        controller = Controller.start(80);
    }

    @Override
    protected String address() {
        // Given without a port, which reaches the controller only because it now listens on port
        // 80.
        return "localhost";
    }

    /** Logs in, opens the video door from the main screen and waits for its list. */
    private Activity videoDoor() {
        login();
        Activity main = start(new Intent(context, MainActivity.class));
        // The main screen's button opens the video door, and next(main) returns the activity it
        // started.
        main.findViewById(R.id.buttonSelvaTo).performClick();
        Activity activity = next(main);
        // Waits for the second intercom's name, so the list has loaded before the test goes on.
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Garage door"));
        return activity;
    }

    /** Opens the first intercom, Garden gate. */
    private Activity gardenGate() {
        Activity activity = videoDoor();
        RecyclerView list = view(activity, R.id.deviceList);
        // Child 0 is Garden gate, the first entry, as listsIntercomsAndOpensOne checks.
        list.getChildAt(0).performClick();
        // The open button appears only on the intercom screen, so it shows the click has taken
        // effect.
        waitFor(() -> activity.findViewById(R.id.openButton) != null);
        return activity;
    }

    @Test
    public void listsIntercomsAndOpensOne() {
        Activity activity = videoDoor();
        assertEquals("VIDEO DOOR", activity.getTitle().toString());
        List<String> texts = texts(view(activity, R.id.deviceList));
        // Each intercom shows its name, then its state: Garden gate is enabled and Garage door
        // disabled.
        assertEquals(List.of("Garden gate", "Enabled", "Garage door", "Disabled"), texts);
        ((RecyclerView) view(activity, R.id.deviceList)).getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.openButton) != null);
        // The title changes to the intercom's name in upper case.
        assertEquals("GARDEN GATE", activity.getTitle().toString());
    }

    @Test
    public void showsFeedWithSpinnerAndOpensItInViewer() throws Exception {
        Activity activity = gardenGate();
        // The feed address names port 80 even though the home address has no port.
        String feed = "http://localhost:80/intercom/401/video";
        WebView webView = view(activity, R.id.webView);
        assertEquals(feed, shadowOf(webView).getLastLoadedUrl());
        // The web view's client answers the feed's login with admin:admin.
        assertEquals("admin:admin", answer(webView));
        // Fetching the same address directly returns a page with the intercom's name, so the web
        // view was given a page that exists.
        try (InputStream page = new URL(feed).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>Garden gate</h3>"));
        }
        View spinner = view(activity, R.id.progressBar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner stays visible until the chrome client is told that progress has reached 100.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, spinner.getVisibility());

        // item_add opens the feed in CamWebViewActivity, with the same address and login and the
        // name in its original case as the title.
        shadowOf(activity).clickMenuItem(R.id.item_add);
        Activity viewer = next(activity);
        assertTrue(viewer instanceof CamWebViewActivity);
        assertEquals(feed, shadowOf((WebView) view(viewer, R.id.webView)).getLastLoadedUrl());
        assertEquals("admin:admin", answer(view(viewer, R.id.webView)));
        assertEquals("Garden gate", viewer.getTitle().toString());
    }

    /** The user name and password the web view's client answers the feed's HTTP authentication with. */
    private static String answer(WebView webView) {
        // A one-element holder, so that the anonymous handler can store the answer.
        String[] credentials = {null};
        // proceed is overridden to record the user name and password the client answers with. The
        // host and realm passed here are what the request carries.
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                credentials[0] = username + ":" + password;
            }
        }, "localhost", "Garden gate");
        // Stays null if the client never calls proceed.
        return credentials[0];
    }

    @Test
    public void openButtonPulsesTheDoorLock() {
        Activity activity = gardenGate();
        List<Integer> pulsed = new ArrayList<>();
        // Records the id of every value the socket service reports. The lambda returns
        // Unit.INSTANCE because the listener is a Kotlin function type.
        SocketService.getValueListeners().add((id, value) -> {
            pulsed.add(id);
            return Unit.INSTANCE;
        });
        view(activity, R.id.openButton).performClick();
        // The press counts as done once a value with id 102 comes back through the socket service.
        waitFor(() -> pulsed.contains(102));
    }

    @Test
    public void logShowsEventsWithPhotos() {
        Activity activity = gardenGate();
        RecyclerView log = view(activity, R.id.recyclerView);
        // The log must reach exactly two rows before the texts are read.
        waitFor(() -> log.getChildCount() == 2);
        List<String> texts = texts(log);
        for (long seconds : new long[]{Controller.seeded(1796927400), Controller.seeded(1797281100)}) {
            Date date = new Date(seconds * 1000);
            // Each of the two entries must show its date and its time, both formatted by AppUtils;
            // seconds are multiplied by 1000 because Date takes milliseconds.
            assertTrue(texts.contains(AppUtils.formatDateLong(date)) && texts.contains(AppUtils.formatTime(date)));
        }
        // The time from this third seeded value must not appear among the rows.
        assertFalse(texts.contains(AppUtils.formatTime(new Date(Controller.seeded(1797066900) * 1000L))));
        // the log covers the last 30 days: the photo of 57 days ago is left out
        assertFalse(texts.contains(AppUtils.formatDateLong(new Date(Controller.seeded(1792574100) * 1000L))));
        for (int i = 0; i < 2; i++) {
            ImageView photo = log.getChildAt(i).findViewById(R.id.photoImage);
            // Each photo has loaded once its image view holds a BitmapDrawable, and waitFor polls
            // until then.
            waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void errorReplyLogsOut() {
        login();
        // Replaces the session token with one the controller does not know, so its replies to the
        // screen are errors.
        SessionStore.setToken("unknown");
        Activity activity = start(new Intent(context, com.zentazo.dona.ui.ui.selvato.SelvatoActivity.class));
        // The error reply leads to LoginActivity and finishes the video door screen.
        assertTrue(next(activity) instanceof LoginActivity);
        assertTrue(activity.isFinishing());
    }
}
