/*
 * Turns the current network list into a Recommendation: an operation code, plus in most cases the
 * set of ssids that should be switched off. getRecommendation first checks that Wi-Fi is on. It
 * then locates the mobile entry and a good Wi-Fi network and picks an operation from whether each
 * exists. The helpers scan the collection for those and for configured Wi-Fi whose last signal is
 * weak. The mobile entry joins the kill set only when both exist and the user setting allows it.
 */
package com.quadadex.tomwifi.logic;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.networks.Operation;
import com.quadadex.tomwifi.networks.Recommendation;
import com.quadadex.tomwifi.ui.SettingsActivity;
import com.quadadex.tomwifi.util.ConnectionCheck;
import com.quadadex.tomwifi.util.WifiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KillStrategy {

    /**
     * With Wi-Fi on and neither mobile nor good Wi-Fi present, only an operation code is given;
     * every other branch lists the weak configured Wi-Fi for killing. For example, with mobile
     * present, one good Wi-Fi at SUCCESS and killMobile on, the kill set is the weak networks plus
     * the mobile ssid.
     */
    public static Recommendation getRecommendation(Context context, Collection<NetworkBean> networks) {
        Recommendation answer = null;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            answer = new Recommendation(Operation.PLEASE_TURN_ON);
        } else {
            // First match wins: if several beans are flagged mobile, only the first in iteration
            // order is considered.
            final NetworkBean mobile = findMobile(networks);
            
            NetworkBean goodWifi = findGoodWifi(networks);

            if (mobile == null) {
                if (goodWifi == null) {
                    answer = new Recommendation(Operation.GOODWIFINO_MOBILENO);
                } else {
                    List<NetworkBean> beansToKill = getWeakConfiguredWIFIs(networks);
                    Set<String> killSSID = transformBeansToSsid(beansToKill);
                    answer = new Recommendation(killSSID, Operation.GOODWIFI_MOBILENO);
                }
            } else if (goodWifi == null) {
                List<NetworkBean> beansToKill = getWeakConfiguredWIFIs(networks);
                Set<String> killSSID = transformBeansToSsid(beansToKill);
                answer = new Recommendation(killSSID, Operation.GOODWIFINO_MOBILE);
            } else {
                List<NetworkBean> beansToKill = getWeakConfiguredWIFIs(networks);
                int operation;
                // The user setting decides whether mobile data is added to the kill set when good
                // Wi-Fi is available; either way the weak Wi-Fi networks stay listed.
                boolean killMobile = SettingsActivity.killMobile(context);
                if (killMobile) {
                    beansToKill.add(mobile);
                    operation = Operation.GOODWIFI_MOBILE;
                } else {
                    operation = Operation.GOODWIFI_MOBILE_DONT_KILL;
                }
                Set<String> killSSID = transformBeansToSsid(beansToKill);
                answer = new Recommendation(killSSID, operation);
            }
        }
        return answer;
    }

    /**
     * Collapses beans to their ssids; duplicate ssids become one entry.
     */
    private static Set<String> transformBeansToSsid(List<NetworkBean> beans) {
        Set<String> strings = new HashSet<String>();
        for (NetworkBean iter: beans) {
            strings.add(iter.ssid);
        }
        return strings;
    }

    /**
     * Get list of weak wifis which should be killed
     */
    private static List<NetworkBean> getWeakConfiguredWIFIs(Collection<NetworkBean> networks) {
        // Unlike findGoodWifi, this does not require inScans, so a configured network whose last
        // reading was weak is listed even after it leaves range; a network with no reading yet is
        // never listed.
        List<NetworkBean> answer = new ArrayList<NetworkBean>();
        for (NetworkBean iter: networks) {
            if (!iter.isMobile && iter.isConfigured && iter.hasSignalHistory() && WifiUtil.isWeak(iter.lastSignal)) {
                answer.add(iter);
            }
        }
        return answer;
    }

    /**
     * Returns the first bean flagged mobile, or null when there is none.
     */
    private static NetworkBean findMobile(Collection<NetworkBean> networks) {
        for (NetworkBean iter: networks) {
            if (iter.isMobile) {
                return iter;
            }
        }
        return null;
    }

    /**
     * Same test as NetworkBean.isGood for Wi-Fi, written out; returns the first network that
     * passes, or null, so any one good network is enough.
     */
    private static NetworkBean findGoodWifi(Collection<NetworkBean> networks) {
        for (NetworkBean iter: networks) {
            if (!iter.isMobile && iter.inScans && iter.isConfigured && iter.hasSignalHistory() &&
                    !WifiUtil.isWeak(iter.lastSignal) && iter.connectionCheck == ConnectionCheck.SUCCESS) {
                return iter;
            }
        }
        return null;
    }

    /**
     * Returns the first bean for which isGood holds, mobile included, or null.
     */
    private static NetworkBean getGoodNetwork(Collection<NetworkBean> networks) {
        for (NetworkBean iter: networks) {
            if (iter.isGood()) {
                return iter;
            }
        }
        return null;
    }
}
