/*
 * Robolectric tests that drive the whole app: each test sets up the phone through Phone (scan
 * results, saved and connected networks, an HTTP page for the internet check), then launches
 * MainActivity, fires the alarm or sends broadcasts, and checks what the screen, the database, the
 * WifiManager shadow or the notification manager then holds. Some results only appear after work
 * that the test does not run itself, so they are polled with await and shows rather than read
 * once. setUp and tearDown clear the state that would outlive a test: the database helper's static
 * instance, the check page's server and the refresh loops of launched screens.
 */
package com.quadadex.tomwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadadex.tomwifi.db.DbUtil;
import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.db.NetworksOpenHelper;
import com.quadadex.tomwifi.networks.LastRecommendation;
import com.quadadex.tomwifi.networks.Operation;
import com.quadadex.tomwifi.networks.Recommendation;
import com.quadadex.tomwifi.receiver.ScanReceiver;
import com.quadadex.tomwifi.ui.MainActivity;
import com.quadadex.tomwifi.ui.NetworkDialog;
import com.quadadex.tomwifi.ui.Notifications;
import com.quadadex.tomwifi.ui.SettingsActivity;
import com.quadadex.tomwifi.ui.StackTraceActivity;
import com.quadadex.tomwifi.util.ConnectionCheck;
import com.quadadex.tomwifi.util.Print;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * One test a job, through the app as it joins itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The application Robolectric builds for this test; preferences, the database and system
     * services are all reached through it.
     */
    private Application app;
    /**
     * Set only by tests that serve the check page; it stays null otherwise, which tearDown checks
     * before stopping it.
     */
    private HttpServer server;
    /**
     * Every MainActivity started through launch, kept so tearDown can pause each one.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @Before
    public void setUp() {
        // Robolectric gives each test a new app, but the helper would keep the last test's database.
        ReflectionHelpers.setStaticField(NetworksOpenHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 closes the listener without waiting for exchanges in progress.
            server.stop(0);
        }
        // Pausing ends each screen's refresh loop, which would hold up the next test's.
        for (ActivityController<MainActivity> controller : launched) {
            controller.pause();
        }
    }

    @Test
    public void launchOpensSettingsOnTopAndListsSavedNetworksInRange() throws Exception {
        // With a mobile plan saved, a Mobile row joins the list and the explanation names the
        // plan.
        SharedPrefs.getSharedPrefs(app).edit().putBoolean("prefHasMobile", true).commit();
        // Two saved open networks, one strong at -50 and one weak at -90, plus an unsaved WPA2
        // network; Stranger is not saved, so it gets no row.
        Phone.network("Zulu", -50, "", true, false);
        Phone.network("Alpha", -90, "", true, false);
        Phone.network("Stranger", -50, "[WPA2-PSK-CCMP]", false, false);
        MainActivity activity = launch();
        // A first launch, before settings were saved, opens SettingsActivity on top of the main
        // screen.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The title is empty until the first refresh has run, so rows are read only after it
        // shows.
        assertTrue(shows(() -> !text(activity, R.id.operaion_title).isEmpty()));
        // Mobile falls between the two network names, so the rows here come out in name order.
        assertEquals("[Alpha, Mobile, Zulu]", rows(activity).toString());
        assertEquals("Disabling weak WIFIs", text(activity, R.id.operaion_title));
        // None of the networks has passed an internet check, so none counts as good, and the
        // explanation names the mobile plan.
        assertEquals("Has Mobile data plan. No Good Wifi", text(activity, R.id.explain));
        // Writing a recommendation directly shows that the screen rereads LastRecommendation on
        // its refresh, not only after an update pass.
        LastRecommendation.set(app, new Recommendation(Collections.emptySet(), Operation.DISABLING));
        assertTrue(shows(() -> text(activity, R.id.explain).equals("Weak WIFIs are being disabled")));
    }

    @Test
    public void settingsSaveMarksSeenRequestsScanAndCloses() {
        // setup() takes the activity through create, start, resume and visible.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no preferences written yet, the kill-mobile choice starts disabled.
        assertFalse(settings.findPreference("prefKillMobile").isEnabled());
        idle();
        // Position 2 of the preference list is the save item; clicking it closes settings and
        // records a scan request.
        settings.getListView().performItemClick(null, 2, 2);
        assertTrue(settings.isFinishing());
        assertTrue(ScanReceiver.getLastScanRequest(app) > 0);
        // Saving marks settings as seen, so the next launch opens nothing on top.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void scanRecordsRequestAsksWifiManagerAndShowsSpinner() throws Exception {
        Phone.network("Home", -60, "", true, false);
        MainActivity activity = launch();
        View scan = activity.findViewById(R.id.scan);
        // A down and then an up touch on the scan view make one click.
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The request time is stored at once, before any scan result arrives.
        long requested = ScanReceiver.getLastScanRequest(app);
        assertTrue(requested > 0);
        // Idling the main looper lets the scan's result be handled, after which a result time is
        // stored too.
        idle();
        assertTrue(ScanReceiver.getLastScanResult(app) > 0);
        // The spinner shows on a later refresh, so it is polled.
        assertTrue(shows(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE));
        // The menu's scan item stores a newer request time than the button did.
        shadowOf(activity).clickMenuItem(R.id.action_scan);
        assertTrue(ScanReceiver.getLastScanRequest(app) > requested);
    }

    @Test
    public void scanResultsShowTheirAgeOnTheMainScreen() throws Exception {
        MainActivity activity = launch();
        assertTrue(shows(() -> !text(activity, R.id.operaion_title).isEmpty()));
        // With no scan result stored yet, the age text is empty.
        assertEquals("", text(activity, R.id.last_scan));
        // A scan-results broadcast stores the result time, and the next refresh shows its age in
        // seconds.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(shows(() -> text(activity, R.id.last_scan).endsWith(" seconds")));
    }

    @Test
    public void alarmPassDisablesWeakSavedNetworksAndBootRearmsTheAlarm() throws Exception {
        // The connected network's internet check reads this page and finds success.
        server = Phone.serve("success");
        // Home is saved and connected at -50; Far is saved but only at -90.
        int home = Phone.network("Home", -50, "", true, true);
        int far = Phone.network("Far", -90, "", true, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the alarm that MyApp scheduled at start, running one update pass as the repeating
        // alarm would.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        // Far is disabled outside the test's own thread, so it is polled rather than read once.
        assertTrue(await(() -> !shadowOf(Phone.wifi()).isNetworkEnabled(far)));
        assertTrue(shadowOf(Phone.wifi()).isNetworkEnabled(home));
        Recommendation recommendation = LastRecommendation.get(app);
        // A good Wi-Fi with no mobile plan gives GOODWIFI_MOBILENO, and Far alone is to be
        // disabled.
        assertEquals(Operation.GOODWIFI_MOBILENO, recommendation.operation);
        assertEquals(Collections.singleton("Far"), recommendation.killSSID);

        // getNextScheduledAlarm takes each scheduled alarm off the shadow's list, so after the
        // boot broadcast only an alarm it set can be found.
        while (alarms.getNextScheduledAlarm() != null) {
            // the alarms set so far
        }
        // Boot completed must schedule the update alarm again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void checkInternetStoresFailThenSuccess() throws Exception {
        Phone.network("Home", -50, "", true, true);
        // Home is stored with a SUCCESS check, so a FAIL can only come from a new check.
        NetworkBean checked = new NetworkBean("Home");
        checked.connectionCheck = ConnectionCheck.SUCCESS;
        DbUtil.setAll(Collections.singletonList(checked), app);
        // The page answers something other than success, which the check must count as a failure.
        server = Phone.serve("no internet");
        shadowOf(launch()).clickMenuItem(R.id.action_check_internet);
        assertTrue(await(() -> check("Home") == ConnectionCheck.FAIL));
        // A failed check starts another on its update pass; they go on until the page answers.
        Phone.page = "success";
        // Changing the volatile page makes a later check pass.
        assertTrue(await(() -> check("Home") == ConnectionCheck.SUCCESS));
    }

    @Test
    public void tappingASavedRowForgetsItAndTheMobileRowOpensNothing() throws Exception {
        SharedPrefs.getSharedPrefs(app).edit().putBoolean("prefHasMobile", true).commit();
        Phone.network("Home", -60, "[WPA2-PSK-CCMP]", true, false);
        MainActivity activity = launch();
        // One saved row for Home and one for Mobile; they appear after a refresh.
        assertTrue(shows(() -> rows(activity).size() == 2));
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Tapping the mobile row must open no dialog.
        list.performItemClick(null, rows(activity).indexOf("Mobile"), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Tapping a saved row opens a dialog whose positive button reads Forget.
        list.performItemClick(null, rows(activity).indexOf("Home"), 0);
        idle();
        Button forget = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Forget", forget.getText());
        forget.performClick();
        // Forget removes the saved configuration from WifiManager.
        assertTrue(Phone.wifi().getConfiguredNetworks().isEmpty());
    }

    @Test
    public void connectNeedsEightPasswordCharactersThenAddsAndEnablesTheNetwork() {
        // Cafe is a WPA2 network in range but not saved.
        Phone.network("Cafe", -60, "[WPA2-PSK-CCMP]", false, false);
        NetworkBean cafe = new NetworkBean("Cafe");
        boolean[] called = {false};
        // The callback sets the flag once the network is connected from the dialog.
        new NetworkDialog(launch(), cafe, () -> called[0] = true).show();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText password = (EditText) dialog.findViewById(R.id.password);
        Button connect = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Seven characters keep Connect disabled; eight enable it.
        password.setText("1234567");
        assertFalse(connect.isEnabled());
        password.setText("12345678");
        assertTrue(connect.isEnabled());
        connect.performClick();
        WifiConfiguration added = Phone.wifi().getConfiguredNetworks().get(0);
        // For WPA the SSID and the passphrase are both stored inside double quotes.
        assertEquals("\"Cafe\"", added.SSID);
        assertEquals("\"12345678\"", added.preSharedKey);
        // The network enabled last is the one just added.
        assertEquals(added.networkId, (int) shadowOf(Phone.wifi()).getLastEnabledNetwork().first);
        assertTrue(called[0]);
        // For a WEP network the ten-character key goes unquoted into key slot 0 and key management
        // is NONE.
        Phone.network("Old", -60, "[WEP]", false, false);
        new NetworkDialog(launch(), new NetworkBean("Old"), () -> { }).show();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("0123456789");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second configuration added, after Cafe, is Old.
        added = Phone.wifi().getConfiguredNetworks().get(1);
        assertEquals("0123456789", added.wepKeys[0]);
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    @Test
    public void menuItemsStartTheirActivitiesAndDialogs() {
        Phone.network("Home", -60, "", true, false);
        ShadowActivity activity = shadowOf(launch());
        // The first started activity is the settings screen a first launch opens; taking it off
        // leaves the menu's intents next.
        activity.getNextStartedActivity();
        activity.clickMenuItem(R.id.action_share);
        assertEquals("text/plain", activity.getNextStartedActivity().getType());
        activity.clickMenuItem(R.id.action_rate);
        // Rate opens the store page through a market URI.
        assertEquals("market://details?id=com.example.weakwifi", activity.getNextStartedActivity().getDataString());
        activity.clickMenuItem(R.id.action_settings);
        // The settings item opens SettingsActivity again.
        assertEquals(SettingsActivity.class.getName(), activity.getNextStartedActivity().getComponent().getClassName());
        activity.clickMenuItem(R.id.action_about);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.clickMenuItem(R.id.action_report);
        // Report starts a chooser; the mail intent sits in its EXTRA_INTENT.
        Intent mail = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body starts with the stored networks as indented JSON and ends with a prompt
        // for the bug description.
        assertTrue(body.startsWith("[\n  {\n    \"ssid\": \"Home\""));
        assertTrue(body.endsWith("\n\nBug Description: "));
    }

    @Test
    public void notificationsOpenTheirActivitiesAndCancelAllClearsThem() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A plain message notification opens MainActivity when tapped.
        Notifications.sendMessage(app, "Disabled Far");
        Intent message = shadowOf(manager.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), message.getComponent().getClassName());
        // Print.e posts the exception as a notification, found here under id 1793, that opens
        // StackTraceActivity.
        Print.e(new Exception("boom"), app);
        Notification trace = shadowOf(manager).getNotification(1793);
        StackTraceActivity shown = Robolectric.buildActivity(StackTraceActivity.class,
                shadowOf(trace.contentIntent).getSavedIntent()).setup().get();
        TextView text = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // The shown text is the calling method of this class, a number and the exception's
        // message.
        assertTrue(text.getText().toString().matches("AppTest\\.\\w+\\(\\) \\d+ boom"));
        Notifications.cancelAll(app);
        // cancelAll leaves no notification behind.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void rssiBroadcastWithinASecondOfTheLastIsIgnored() throws Exception {
        SharedPreferences prefs = SharedPrefs.getSharedPrefs(app);
        // The first RSSI broadcast stores a lastCalled time.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        long first = prefs.getLong("lastCalled", 0);
        Thread.sleep(100);
        // A second broadcast 100 ms later falls inside the one-second window and leaves lastCalled
        // as it was.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        assertEquals(first, prefs.getLong("lastCalled", 0));
        Thread.sleep(1000);
        // More than a second after the first, a broadcast is handled and stores a newer time.
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        assertTrue(prefs.getLong("lastCalled", 0) > first);
    }

    /**
     * Builds and sets up a MainActivity and records its controller so tearDown can pause it.
     */
    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        return controller.get();
    }

    /**
     * Runs the tasks now due on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main screen's one-second refreshes until it shows what is asked.
     */
    private static boolean shows(BooleanSupplier shown) throws InterruptedException {
        return await(() -> {
            idle();
            return shown.getAsBoolean();
        });
    }

    /**
     * Checks done every 50 ms up to 200 times, about ten seconds, and returns false on timeout so
     * the assert fails instead of hanging.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // The first look that finds it counts: a check's FAIL lasts only until the next check starts.
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * The stored connection check of the network with this SSID, or -1 when it is not stored.
     */
    private int check(String ssid) {
        for (NetworkBean bean : DbUtil.getAll(app)) {
            if (bean.ssid.equals(ssid)) {
                return bean.connectionCheck;
            }
        }
        return -1;
    }

    /**
     * The SSID of each adapter row, in list order.
     */
    private static List<String> rows(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listview)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((NetworkBean) adapter.getItem(i)).ssid);
        }
        return rows;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
