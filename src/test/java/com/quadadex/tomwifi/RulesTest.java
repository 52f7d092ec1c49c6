/*
 * Robolectric tests of the rules behind the app's jobs, without screens: KillStrategy's choice of
 * operation and of networks to disable, each NetworkBean's problem text and goodness,
 * NetworkUtilNew.update joining the phone's state to stored beans, the database round trip, the
 * last-scan age text, SSID quote stripping, the weak threshold and MyLog's size limit. The helpers
 * build beans directly: wifi gives a saved network in range with one signal reading and a given
 * check result, and mobile gives the mobile row. setUp clears the database helper's static
 * instance so it is built anew for this test's app.
 */
package com.quadadex.tomwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.quadadex.tomwifi.db.DbUtil;
import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.db.NetworksOpenHelper;
import com.quadadex.tomwifi.logic.KillStrategy;
import com.quadadex.tomwifi.logic.NetworkUtilNew;
import com.quadadex.tomwifi.networks.Operation;
import com.quadadex.tomwifi.networks.Recommendation;
import com.quadadex.tomwifi.receiver.ScanReceiver;
import com.quadadex.tomwifi.util.ConnectionCheck;
import com.quadadex.tomwifi.util.MobileDataUtil;
import com.quadadex.tomwifi.util.MyLog;
import com.quadadex.tomwifi.util.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Application app;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(NetworksOpenHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void killStrategyPicksTheOperationAndWhatToDisable() {
        NetworkBean good = wifi("Home", -50, ConnectionCheck.SUCCESS);
        NetworkBean weak = wifi("Far", -90, ConnectionCheck.SUCCESS);
        NetworkBean offline = wifi("Cafe", -50, ConnectionCheck.FAIL);
        // With no good network nothing is disabled, not even the weak one.
        assertRecommendation(Operation.GOODWIFINO_MOBILENO, "[]", offline, weak);
        // With a good network and no mobile plan, the weak network is disabled.
        assertRecommendation(Operation.GOODWIFI_MOBILENO, "[Far]", good, weak);
        // With mobile but no good Wi-Fi, the weak network is still disabled and mobile is kept.
        assertRecommendation(Operation.GOODWIFINO_MOBILE, "[Far]", offline, weak, mobile());
        // Good Wi-Fi with mobile keeps mobile on while prefKillMobile is unset.
        assertRecommendation(Operation.GOODWIFI_MOBILE_DONT_KILL, "[Far]", good, weak, mobile());
        SharedPrefs.getSharedPrefs(app).edit().putBoolean("prefKillMobile", true).commit();
        // Once prefKillMobile is set, Mobile joins the networks to disable.
        assertRecommendation(Operation.GOODWIFI_MOBILE, "[Far, Mobile]", good, weak, mobile());
        // With Wi-Fi off the operation is PLEASE_TURN_ON and nothing is disabled, even with a good
        // network.
        Phone.wifi().setWifiEnabled(false);
        assertRecommendation(Operation.PLEASE_TURN_ON, "[]", good, weak);
    }

    @Test
    public void problemTextsGoInPriorityOrderAndOnlyAGoodNetworkIsGood() {
        NetworkBean bean = wifi("Home", -50, ConnectionCheck.SUCCESS);
        // A strong network whose check passed has no problem and counts as good.
        assertNull(bean.getProblemDescription(app));
        assertTrue(bean.isGood());
        // One -90 reading makes it weak; each step below adds a fault, and the new text shows that
        // fault outranks those set before.
        bean.addSignalStrength(-90, System.currentTimeMillis());
        assertEquals("Weak", bean.getProblemDescription(app));
        assertFalse(bean.isGood());
        bean.connectionCheck = ConnectionCheck.FAIL;
        assertEquals("No Internet", bean.getProblemDescription(app));
        // A lastUpdate of 0 reads as not yet analysed.
        bean.lastUpdate = 0;
        assertEquals("Analysing", bean.getProblemDescription(app));
        bean.isConfigured = false;
        assertEquals("Not Configured", bean.getProblemDescription(app));
        bean.inScans = false;
        assertEquals("Not in Range", bean.getProblemDescription(app));

        // The mobile row has no problem and is good until it is disabled.
        NetworkBean mobile = mobile();
        assertNull(mobile.getProblemDescription(app));
        assertTrue(mobile.isGood());
        mobile.isDisabled = true;
        assertEquals("Mobile data Disabled", mobile.getProblemDescription(app));
        assertFalse(mobile.isGood());
        // A failed data-state change outranks the disabled text.
        MobileDataUtil.setChangeSuccess(app, false);
        assertEquals("Could not change data state", mobile.getProblemDescription(app));
    }

    @Test
    public void updateJoinsThePhoneStateAndDropsWhatIsGone() {
        // Home is saved, in range and connected at -50.
        Phone.network("Home", -50, "", true, true);
        NetworkBean stale = new NetworkBean("Old");
        // Old was last updated two hours ago and is neither saved nor in range, so update drops
        // it, while Recent, updated now, is kept; the Mobile bean is not kept either.
        stale.lastUpdate = System.currentTimeMillis() - 2 * DateUtils.HOUR_IN_MILLIS;
        NetworkBean recent = new NetworkBean("Recent");
        recent.lastUpdate = System.currentTimeMillis();
        List<NetworkBean> beans = NetworkUtilNew.update(app, new ArrayList<>(Arrays.asList(stale, recent, mobile())));
        assertEquals("[Home, Recent]", ssids(beans));
        // A bean holding only the SSID finds Home, so beans here match on SSID.
        NetworkBean home = beans.get(beans.indexOf(new NetworkBean("Home")));
        assertTrue(home.isConnected && home.isConfigured && home.inScans);
        // -70 filtered once with -50; the scan's reading of the connected network is not added.
        assertEquals(-68, home.lowPassSignal, 0.001);
    }

    @Test
    public void databaseReadsBackWhatWasWritten() {
        NetworkBean bean = wifi("Home", -55, ConnectionCheck.FAIL);
        bean.isDisabled = true;
        bean.configurationNetworkId = 7;
        bean.isConnected = true;
        bean.shouldBeEnabled = false;
        // The same beans are written twice, and the second write must still read back as they
        // were.
        DbUtil.setAll(Arrays.asList(mobile(), bean), app);
        DbUtil.setAll(Arrays.asList(mobile(), bean), app);
        List<NetworkBean> read = new ArrayList<>(DbUtil.getAll(app));
        assertEquals("[Home, Mobile]", ssids(read));
        Gson gson = new Gson();
        // Comparing Gson output checks that every serialised field, including the flags set above,
        // survives the write and read.
        assertEquals(gson.toJson(bean), gson.toJson(read.get(read.indexOf(bean))));
        assertTrue(read.get(read.indexOf(mobile())).isMobile);
    }

    @Test
    public void lastScanIsTheAgeInWholeHoursMinutesOrSeconds() {
        // With no scan time stored, the age is empty.
        assertEquals("", ScanReceiver.lastScan(app));
        // 5,400,000 ms is 90 minutes, shown as 1 hours: the largest whole unit, rounded down;
        // likewise 90,000 ms gives 1 minutes and 59,500 ms gives 59 seconds.
        assertEquals("1 hours", lastScanAgo(5400000));
        assertEquals("1 minutes", lastScanAgo(90000));
        assertEquals("59 seconds", lastScanAgo(59500));
    }

    @Test
    public void ssidQuotesAreStrippedOnlyWhenTheyWrapIt() {
        // Null passes through, and a single quote is too short to be wrapped, so it is kept.
        assertNull(WifiUtil.ssidWithoutQuote(null));
        assertEquals("\"", WifiUtil.ssidWithoutQuote("\""));
        assertEquals("", WifiUtil.ssidWithoutQuote("\"\""));
        assertEquals("Home", WifiUtil.ssidWithoutQuote("\"Home\""));
        assertEquals("\"Home", WifiUtil.ssidWithoutQuote("\"Home"));
        // -85 counts as weak and -70 does not.
        assertTrue(WifiUtil.isWeak(-85));
        assertFalse(WifiUtil.isWeak(-70));
    }

    @Test
    public void logKeepsTheNewestHundredFirst() {
        // Adds 101 entries, entry 0 to entry 100.
        for (int i = 0; i <= 100; i++) {
            MyLog.add("entry " + i);
        }
        String[] lines = MyLog.getAsString().split("\n");
        // lines[0] comes before the entries; the hundred kept fill lines[1] to lines[100], newest
        // first, so entry 0 is gone.
        assertEquals(101, lines.length);
        assertTrue(lines[1].endsWith(": entry 100"));
        assertTrue(lines[100].endsWith(": entry 1"));
    }

    /**
     * Runs KillStrategy on the given networks and compares the operation and the SSIDs to disable,
     * sorted so the order is fixed.
     */
    private void assertRecommendation(int operation, String killSSID, NetworkBean... networks) {
        Recommendation recommendation = KillStrategy.getRecommendation(app, Arrays.asList(networks));
        assertEquals(operation, recommendation.operation);
        assertEquals(killSSID, new TreeSet<>(recommendation.killSSID).toString());
    }

    private String lastScanAgo(long millis) {
        // Stores a scan result time millis ago under scanResults, the key lastScan reads.
        SharedPrefs.getSharedPrefs(app).edit().putLong("scanResults", System.currentTimeMillis() - millis).commit();
        return ScanReceiver.lastScan(app);
    }

    /**
     * The SSIDs sorted and without duplicates, so the result does not depend on list order.
     */
    private static String ssids(List<NetworkBean> beans) {
        TreeSet<String> ssids = new TreeSet<>();
        for (NetworkBean bean : beans) {
            ssids.add(bean.ssid);
        }
        return ssids.toString();
    }

    /**
     * A saved network in range with one signal reading taken now and the given check result.
     */
    private static NetworkBean wifi(String ssid, double signal, int connectionCheck) {
        NetworkBean bean = new NetworkBean(ssid);
        bean.inScans = true;
        bean.isConfigured = true;
        bean.connectionCheck = connectionCheck;
        bean.addSignalStrength(signal, System.currentTimeMillis());
        return bean;
    }

    private static NetworkBean mobile() {
        NetworkBean bean = new NetworkBean("Mobile");
        bean.isMobile = true;
        return bean;
    }
}
