/*
 * Drives the board search and IP setup screens end to end against boards that boards.sh starts
 * once for the whole class, with the broadcast address set as a system property. Each test opens a
 * screen through host.StartApp and runs the main looper or polls with waitFor until list rows
 * arrive. It then checks the rows' texts and icons and the board setup form. Before each test it
 * waits until UDP ports 7777 and 7778 can be bound again.
 */
package app.dona.device;

import static android.os.Looper.getMainLooper;
import static host.StartApp.start;
import static host.StartApp.texts;
import static host.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentazo.dona.ui.AppTest;
import com.zentazo.dona.ui.R;
import com.zentazo.dona.ui.ui.ipsetup.IpSetupActivity;
import com.zentazo.dona.ui.ui.ipsetup.ListHousesActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Board search and IP setup against the stand-in boards, which stubs/boards/boards.sh runs in a network namespace. */
public class IpSetupTest extends AppTest {
    /**
     * A row's second text is the MAC in upper case, a bullet and the model. The replies below
     * carry the MAC in lower case.
     */
    private static final String WIRED = "A4:CF:12:00:00:01 \u2022 DPU";
    private static final String WIRELESS = "A4:CF:12:00:00:02 \u2022 WIFI LIGHT";
    /**
     * The boards.sh process, started in startBoards and ended in stopBoards.
     */
    private static Process boards;

    @BeforeClass
    public static void startBoards() throws Exception {
        // Set before the script or any screen starts, so every test sees the same
        // broadcast.address value.
        System.setProperty("broadcast.address", "10.213.0.255");
        // Merging stderr into stdout lets a single reader see every line the script prints.
        boards = new ProcessBuilder("stubs/boards/boards.sh").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(boards.getInputStream()));
        // Blocks until the script prints the line "boards ready", so no test runs before the
        // script reports that it is ready.
        for (String line = ""; !line.equals("boards ready"); line = out.readLine()) {
            assertNotNull("boards.sh ended", line);
        }
    }

    @AfterClass
    public static void stopBoards() throws Exception {
        // destroy only asks the process to end, and waitFor then blocks until it has exited.
        boards.destroy();
        boards.waitFor();
    }

    /** A search holds its ports for 2 s, and the next test's search needs them free. */
    @Before
    public void waitForFreePorts() {
        // waitFor keeps calling free until both ports can be bound.
        waitFor(() -> free(7777) && free(7778));
    }

    private static boolean free(int port) {
        // Binding a socket on the port and closing it at once is the check. Try-with-resources
        // releases the port again, and a SocketException, bind failures included, means something
        // else still holds it.
        try (DatagramSocket socket = new DatagramSocket(port)) {
            return true;
        } catch (java.net.SocketException e) {
            return false;
        }
    }

    /** The first start: ListHousesActivity's no-home screen, then its button, which opens DeviceSearchFragment. */
    private Activity firstStart() {
        Activity activity = start(new Intent(context, ListHousesActivity.class).putExtra("showNoHomeFragment", true));
        view(activity, R.id.setupButton).performClick();
        // Idling runs whatever the click posted to the main looper, so the search screen is in
        // place when this returns.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The settings' IP setup screen, after a search from its menu. */
    private Activity settings() {
        Activity activity = start(new Intent(context, IpSetupActivity.class));
        shadowOf(activity).clickMenuItem(R.id.action_search);
        return activity;
    }

    /** Waits for the row whose texts hold the text. */
    private static View row(Activity activity, String text) {
        ListView list = view(activity, R.id.list_view);
        // A one-element holder, because the lambda can only assign into an effectively final
        // variable. It ends up holding the row that matched.
        View[] row = {null};
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // The row is stored before its texts are tested, so when waitFor returns the
                // holder has the matching row. getChildAt only covers the rows currently attached
                // to the list.
                if (texts(row[0] = list.getChildAt(i)).contains(text)) {
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void apply(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        shadowOf(getMainLooper()).idle();
    }

    private void assertIcon(View row, int icon) {
        ImageView view = row.findViewById(R.id.icon);
        // Drawables loaded from one resource share a ConstantState, so comparing those shows which
        // resource the icon displays.
        assertEquals(context.getDrawable(icon).getConstantState(), view.getDrawable().getConstantState());
    }

    @Test
    public void firstStartSearchesAndShowsEachBoardWithItsIcon() {
        Activity activity = firstStart();
        assertEquals("Searching for devices\u2026", ShadowToast.getTextOfLatestToast());
        assertIcon(row(activity, WIRED), R.drawable.ic_wired);
        View wireless = row(activity, WIRELESS);
        assertIcon(wireless, R.drawable.ic_wireless);
        // The wireless row's texts are its IP first, then the MAC-and-model line.
        assertEquals(Arrays.asList("10.213.0.3", WIRELESS), texts(wireless));
        // getCount counts adapter items, so exactly two entries means one per board and no
        // duplicates.
        assertEquals(2, ((ListView) view(activity, R.id.list_view)).getCount());
    }

    @Test
    public void searchMenuWorksAfterThePauseOfTheScreen() {
        // Built through ActivityController rather than start, so the same screen can be paused and
        // resumed.
        ActivityController<ListHousesActivity> screen = Robolectric.buildActivity(ListHousesActivity.class,
                new Intent(context, ListHousesActivity.class).putExtra("showNoHomeFragment", true)).setup();
        view(screen.get(), R.id.setupButton).performClick();
        shadowOf(getMainLooper()).idle();
        screen.pause().resume();
        // Clears the toast left by the first search, so the check below can only see a toast from
        // the menu search.
        ShadowToast.reset();
        shadowOf(screen.get()).clickMenuItem(R.id.action_search);
        assertEquals("Searching for devices\u2026", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheListBeforeTheSearchThatFollowsAnApplyIsSafe() {
        // Swaps the default handler for one that records a crash on any thread. finally puts the
        // old handler back so later tests keep it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = {null};
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        DhcpInfo wifi = new DhcpInfo();
        // DhcpInfo keeps an IPv4 address as an int with its first part in the lowest byte. This
        // gateway is therefore made of the parts 10, 213, 0 and 1, inside the 10.213.0 network
        // used by the broadcast address.
        wifi.gateway = 10 | 213 << 8 | 1 << 24;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(wifi);
        try {
            Activity activity = firstStart();
            row(activity, WIRED).findViewById(R.id.icon).performClick();
            shadowOf(getMainLooper()).idle();
            apply(activity);
            // Marks the moment of apply. The wait below runs until 4.5 s after it, so a search
            // that runs after an apply has had time to run after the list was left, and any
            // exception it raises lands in crash.
            long applied = System.currentTimeMillis();
            activity.onBackPressed();
            shadowOf(getMainLooper()).idle();
            // Back returns to the no-home screen, whose setup button is shown again.
            assertNotNull(activity.findViewById(R.id.setupButton));
            waitFor(() -> System.currentTimeMillis() > applied + 4500);
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void replyThatIsNotJsonIsSkippedAndEachMacShowsOnce() throws Exception {
        Activity activity = firstStart();
        row(activity, WIRED);
        // An unbound socket sends replies to port 7777 on loopback, much as a board would. They
        // are a reply that is not JSON, a second reply for MAC ...02 with another IP, and a new
        // MAC ...03 with MTYPE 5.
        try (DatagramSocket socket = new DatagramSocket()) {
            for (String reply : new String[]{"not json", "{\"MAC\":\"a4:cf:12:00:00:02\",\"IP\":\"10.213.0.9\"}",
                    "{\"MAC\":\"a4:cf:12:00:00:03\",\"IP\":\"10.213.0.4\",\"FW\":\"1.2.0\",\"MTYPE\":5}"}) {
                socket.send(new DatagramPacket(reply.getBytes(), reply.length(), InetAddress.getLoopbackAddress(), 7777));
            }
        }
        // MTYPE 5 shows as WIFI OUTLET in the row's model text.
        row(activity, "A4:CF:12:00:00:03 \u2022 WIFI OUTLET");
        // Three entries: the two boards plus ...03. The repeated ...02 and the non-JSON reply add
        // nothing.
        assertEquals(3, ((ListView) view(activity, R.id.list_view)).getCount());
    }

    @Test
    public void settingsSearchMenuAndSwipeEmptyTheListAndSearchAgain() throws Exception {
        Activity activity = settings();
        ListView list = view(activity, R.id.list_view);
        // The list is still empty right after the menu search starts.
        assertEquals(0, list.getCount());
        assertEquals("Searching for devices\u2026", ShadowToast.getTextOfLatestToast());
        row(activity, WIRED);
        row(activity, WIRELESS);
        // Android calls the layout's listener once a pull has brought the spinner down.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(activity, R.id.swipe_refresh_layout))).onRefresh();
        // The refresh empties the list at once, and the rows then come back from the new search.
        assertEquals(0, list.getCount());
        row(activity, WIRED);
        row(activity, WIRELESS);
    }

    @Test
    public void firstStartRowOpensNewHomeWithBoardIpAndIconOpensBoardSetup() {
        Activity activity = firstStart();
        View wireless = row(activity, WIRELESS);
        wireless.performClick();
        shadowOf(getMainLooper()).idle();
        // Clicking the row opens a new home with the board's address already in its local IP
        // field.
        assertEquals("10.213.0.3", text(activity, R.id.localIp));
        wireless.findViewById(R.id.icon).performClick();
        shadowOf(getMainLooper()).idle();
        // The icon opens that board's setup, which shows the MAC in lower case.
        assertEquals("a4:cf:12:00:00:02", text(activity, R.id.valueMac));
    }

    @Test
    public void settingsRowOpensBoardSetupAndAddOpensEmptyHome() {
        Activity activity = settings();
        ListView list = view(activity, R.id.list_view);
        View wired = row(activity, WIRED);
        int position = list.getPositionForView(wired);
        // performItemClick with the row's adapter position and id goes through the list's item
        // click handling, unlike performClick on the row.
        list.performItemClick(wired, position, list.getItemIdAtPosition(position));
        shadowOf(getMainLooper()).idle();
        assertEquals("a4:cf:12:00:00:01", text(activity, R.id.valueMac));
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        shadowOf(getMainLooper()).idle();
        // Add opens a home form whose local IP starts empty.
        assertEquals("", text(activity, R.id.localIp));
    }

    @Test
    public void boardSetupShowsBoardAndMarksFieldsThatAreNotIpAddresses() {
        Activity activity = firstStart();
        row(activity, WIRELESS).findViewById(R.id.icon).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("WIFI LIGHT", "WL-0002", "1.1.0", "2.2.0"), Arrays.asList(text(activity, R.id.valueModel),
                text(activity, R.id.valueSerial), text(activity, R.id.valueFirmware), text(activity, R.id.valueHardware)));
        Switch dhcp = view(activity, R.id.dchpSwitch);
        EditText ip = view(activity, R.id.editIP);
        // The wireless board starts with DHCP on and the IP field disabled, and turning the switch
        // off enables the field.
        assertTrue(dhcp.isChecked() && dhcp.isEnabled());
        assertFalse(ip.isEnabled());
        dhcp.performClick();
        assertTrue(ip.isEnabled());
        // Three parts are not an IPv4 address, and four parts clear the error.
        ip.setText("10.213.0");
        assertEquals("Not an IPv4 address", ip.getError().toString());
        ip.setText("10.213.0.9");
        assertNull(ip.getError());

        row(activity, WIRED).findViewById(R.id.icon).performClick();
        shadowOf(getMainLooper()).idle();
        // On the wired board the DHCP switch is disabled.
        assertFalse(((Switch) view(activity, R.id.dchpSwitch)).isEnabled());
    }

    @Test
    public void applyRefusesOldFirmwareAndFieldErrors() {
        Activity activity = settings();
        row(activity, WIRELESS).findViewById(R.id.icon).performClick();
        shadowOf(getMainLooper()).idle();
        apply(activity);
        // The old firmware is refused, and the form stays on the same board, as its MAC shows.
        assertEquals("The device firmware is too old to be set up", ShadowToast.getTextOfLatestToast());
        assertEquals("a4:cf:12:00:00:02", text(activity, R.id.valueMac));

        row(activity, WIRED).findViewById(R.id.icon).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) view(activity, R.id.editIP)).setText("10.213.0.300");
        apply(activity);
        assertEquals("Fix the errors before applying", ShadowToast.getTextOfLatestToast());
        assertEquals("a4:cf:12:00:00:01", text(activity, R.id.valueMac));
    }

    @Test
    public void applyFixesTheRouterSendsTheSettingsAndSearchesAgain() {
        DhcpInfo wifi = new DhcpInfo();
        wifi.gateway = 10 | 213 << 8 | 1 << 24;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(wifi);
        Activity activity = firstStart();
        // Marks the start of the first search. The wait below lets 2.5 s pass, so that search has
        // let go of its ports before apply starts the next one.
        long searched = System.currentTimeMillis();
        row(activity, WIRED).findViewById(R.id.icon).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) view(activity, R.id.editIP)).setText("10.213.0.20");
        ((EditText) view(activity, R.id.editRouter)).setText("10.213.0.254");
        waitFor(() -> System.currentTimeMillis() > searched + 2500);
        apply(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Fix", "Ignore", "Cancel"), Arrays.asList(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString(),
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString(), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Fix sends the settings and leaves the board form, so valueMac is gone. The next search
        // lists the wired board at its new address.
        assertNull(activity.findViewById(R.id.valueMac));
        assertEquals(Arrays.asList("10.213.0.20", WIRED), texts(row(activity, "10.213.0.20")));
    }
}
