/*
 * Drives the periodic cycle that keeps saved networks, the recommendation and the device's network
 * settings in step. tick loads beans from the database, refreshes them, stores a new
 * recommendation and reads it back. It then turns that into per-network shouldBeEnabled flags and
 * pushes them to Wi-Fi configurations and mobile data before saving. Afterwards it may trigger a
 * Wi-Fi scan when the connected signal has moved far from the value kept in preferences. It may
 * also start an internet check for a connected, configured network whose check is not SUCCESS.
 */
package com.quadadex.tomwifi.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.quadadex.tomwifi.SharedPrefs;
import com.quadadex.tomwifi.db.DbUtil;
import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.networks.LastRecommendation;
import com.quadadex.tomwifi.networks.Recommendation;
import com.quadadex.tomwifi.receiver.ScanReceiver;
import com.quadadex.tomwifi.util.ConnectionCheck;
import com.quadadex.tomwifi.util.MobileDataUtil;
import com.quadadex.tomwifi.util.Print;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NetworksManager {

    private static String SAVED_SIGNAL = "savedSignal";

    public static void createRecommendation(Collection<NetworkBean> list, Context context) {
        Recommendation recommendation = KillStrategy.getRecommendation(context, list);
        LastRecommendation.set(context, recommendation);
    }

    /**
     * One update pass: load, refresh from the system, recommend, apply enable flags, save, then
     * maybe rescan and check internet. Any exception stops the pass and is logged.
     * maybeCheckInternet resets connectionCheck after setAll, so it saves those resets itself.
     */
    public static void tick(Context context) {
        try {
            // Copied into an ArrayList because update adds and removes beans in place; the order
            // is whatever the HashSet from getAll yields.
            List<NetworkBean> savedBeans = new ArrayList<NetworkBean>(DbUtil.getAll(context));
            List<NetworkBean> list = NetworkUtilNew.update(context, savedBeans);
            createRecommendation(list, context);
            // The recommendation is read back from LastRecommendation rather than kept from
            // createRecommendation, so the flags follow what was stored.
            Recommendation savedRecommendation = LastRecommendation.get(context);
            setNetworksPreferredState(list, context, savedRecommendation);
            // Runs after setNetworksPreferredState has filled shouldBeEnabled and before setAll,
            // so the saved flags are the ones just applied.
            enableDisableWifi(list, context);
            DbUtil.setAll(list, context);
            maybeRequestScan(list, context);
            maybeCheckInternet(list, context);
        } catch (Exception e) {
            Print.e(e, context);
        }
    }

    private static void enableDisableWifi(Collection<NetworkBean> networks, Context context) {
        for (NetworkBean iter: networks) {
            try {
                // A failure on one network is logged and the rest are still processed.
                setEnableNetwork(context, iter);
            } catch (Exception e) {
                Print.e(e, context);
            }
        }
    }

    /**
     * Beans in the kill set that are not connected are marked disabled at once, and every bean
     * outside it is marked enabled. A connected bean in the kill set is held back and switched off
     * after the loop with a log line; if several qualify, the last one seen is the one switched
     * off there.
     */
    private static void setNetworksPreferredState(Collection<NetworkBean> list, Context context, Recommendation recommendation) {
        NetworkBean activeNetwork = null;
        for (NetworkBean iter: list) {
            if (recommendation.killSSID.contains(iter.ssid)) {
                if (iter.isConnected) {
                    activeNetwork = iter;
                } else {
                    iter.shouldBeEnabled = false;
                }
            } else {
                iter.shouldBeEnabled = true;
            }
        }

        if (activeNetwork != null) {
            Print.out("Killing active in Auto mode", context);
            activeNetwork.shouldBeEnabled = false;
        }
    }

    private static void setEnableNetwork(Context context, NetworkBean networkBean) {
        if (networkBean.isMobile) {
            // Below Lollipop the mobile data state is set from shouldBeEnabled; from Lollipop on,
            // nothing is changed and MobileDataUtil.setChangeSuccess is called with true instead.
            boolean killMobileSupported = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            if (killMobileSupported) {
                MobileDataUtil.setMobileDataEnabled(context, networkBean.shouldBeEnabled);
            } else {
                MobileDataUtil.setChangeSuccess(context, true);
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Unconfigured networks are left alone; WifiManager is called only when the stored
            // isDisabled differs from the wanted state, using the saved configuration id.
            if (networkBean.isConfigured) {
                if (networkBean.shouldBeEnabled) {
                    if (networkBean.isDisabled) {
                        // false for disableOthers, so other configured networks stay enabled.
                        wifiManager.enableNetwork(networkBean.configurationNetworkId, false);
                    }
                } else {
                    if (!networkBean.isDisabled) {
                        wifiManager.disableNetwork(networkBean.configurationNetworkId);
                    }
                }
            }
        }
    }

    /**
     * Start a scan request if conditions met
     */
    private static void maybeRequestScan(Collection<NetworkBean> list, Context context) {
        NetworkBean connectedWifi = null;
        NetworkBean connectedMobile = null;
        for (NetworkBean iter: list) {
            if (iter.isConnected) {
                if (iter.isMobile) {
                    connectedMobile = iter;
                } else {
                    connectedWifi = iter;
                }
            }
        }

        // Scans only while on Wi-Fi with mobile not connected. With a saved value of -60 and a
        // reading of -72 the gap is 12, above 10, so -72 is saved and a scan starts; at -65
        // nothing happens. The saved value starts at 0, so any first reading below -10 triggers a
        // scan.
        if (connectedMobile == null && connectedWifi != null) {
            if (Math.abs(connectedWifi.lastSignal - getSavedSignal(context)) > 10) {
                // The cast truncates toward zero, so -72.6 is saved as -72.
                setSavedSignal(context, (int) connectedWifi.lastSignal);
                requestScan(context);
            }
        }
    }

    private static void maybeCheckInternet(Collection<NetworkBean> list, Context context) {
        boolean reset = false;
        for (NetworkBean iter: list) {
            // Unconfigured networks have their check result returned to NEW; because setAll
            // already ran in tick, the list is saved again, and only if something changed.
            if (!iter.isConfigured && iter.connectionCheck != ConnectionCheck.NEW) {
                iter.connectionCheck = ConnectionCheck.NEW;
                reset = true;
            }
        }
        if (reset) {
            DbUtil.setAll(list, context);
        }

        NetworkBean networkBean = null;
        for (NetworkBean iter: list) {
            // If several beans qualify the last one is kept, but only whether one exists matters,
            // since startCheck is not given the bean.
            if (iter.isConfigured && iter.isConnected && iter.connectionCheck != ConnectionCheck.SUCCESS) {
                networkBean = iter;
            }
        }
        if (networkBean != null) {
            ConnectionCheck.startCheck(context);
        }
    }

    public static void requestScan(Context context) {
        ScanReceiver.scanRequested(context);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }

    /**
     * Defaults to 0 when nothing has been saved yet.
     */
    private static int getSavedSignal(Context context) {
        SharedPreferences sharedPrefs = SharedPrefs.getSharedPrefs(context);
        return sharedPrefs.getInt(SAVED_SIGNAL, 0);
    }

    private static void setSavedSignal(Context context, int signal) {
        SharedPreferences sharedPrefs = SharedPrefs.getSharedPrefs(context);
        sharedPrefs.edit().putInt(SAVED_SIGNAL, signal).commit();
    }
}
