/*
 * Refreshes the saved network list in place from a fresh RawData snapshot and prunes stale
 * entries. Each add step first clears its flag on existing beans, then sets it again from the
 * snapshot, creating beans for new ssids, so a flag reflects only the latest snapshot. update runs
 * the steps in a fixed order. It then drops beans that are neither seen, mobile, connected nor
 * configured and were last updated over an hour ago.
 */
package com.quadadex.tomwifi.logic;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.networks.RawData;
import com.quadadex.tomwifi.networks.ScanResultBean;
import com.quadadex.tomwifi.networks.WifiConfigurationBean;
import com.quadadex.tomwifi.networks.WifiInfoBean;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class NetworkUtilNew {

    public static List<NetworkBean> update(Context context, List<NetworkBean> savedBeans) {
        RawData rawData = new RawData(context);
        // Connected runs before scans because addAllScans skips the scan level for a bean already
        // marked connected, so that bean's signal comes from the connection's RSSI.
        addConnected(savedBeans, rawData.getWifiInfo());
        addAllScans(savedBeans, rawData.getScanResults());
        addAllConfigured(savedBeans, rawData.getWifiConfigurations());
        addMobile(savedBeans, rawData);

        // Removals are collected first, because removing from the list inside the for-each would
        // throw ConcurrentModificationException. A bean with lastUpdate 0 passes the hour test at
        // once, since now minus 0 exceeds an hour.
        Collection<NetworkBean> toRemove = new HashSet<NetworkBean>();
        for (NetworkBean iter: savedBeans) {
            if (!iter.inScans && !iter.isMobile && !iter.isConnected && !iter.isConfigured && System.currentTimeMillis() - iter.lastUpdate > DateUtils.HOUR_IN_MILLIS) {
                toRemove.add(iter);
            }
        }
        savedBeans.removeAll(toRemove);

        return savedBeans;
    }

    private static void addConnected(Collection<NetworkBean> savedBeans, WifiInfoBean wifiInfoBean) {
        for (NetworkBean iter: savedBeans) {
            if (!iter.isMobile) {
                // The mobile bean keeps its connected flag; addMobile sets it later in update.
                iter.isConnected = false;
            }
        }
        // An empty ssid creates no bean; otherwise the bean is created if missing, marked
        // connected and given the RSSI as a signal reading.
        if (wifiInfoBean != null && wifiInfoBean.isConnected()) {
            String ssid = wifiInfoBean.getSsid();
            if (!TextUtils.isEmpty(ssid)) {
                NetworkBean data = putIfAbsent(savedBeans, ssid);
                data.isConnected = true;
                data.addSignalStrength(wifiInfoBean.getRssi(), wifiInfoBean.getLastUpdate());
            }
        }
    }

    private static void addAllScans(Collection<NetworkBean> savedBeans, List<ScanResultBean> scanResultBeans) {
        for (NetworkBean iter: savedBeans) {
            // Cleared for every bean, mobile included; only ssids in this scan are set again.
            iter.inScans = false;
        }
        for (ScanResultBean iter: scanResultBeans) {
            NetworkBean data = putIfAbsent(savedBeans, iter.getSsid());
            data.inScans = true;
            if (!data.isConnected) {
                data.addSignalStrength(iter.getLevel(), iter.getLastUpdate());
            }
        }
    }

    private static void addAllConfigured(Collection<NetworkBean> savedBeans, List<WifiConfigurationBean> wifiConfigurationBeans) {
        // Cleared only for Wi-Fi beans; the mobile bean keeps its stored value.
        for (NetworkBean iter: savedBeans) {
            if (!iter.isMobile) {
                iter.isConfigured = false;
            }
        }
        for (WifiConfigurationBean iter: wifiConfigurationBeans) {
            // Configurations without an ssid are skipped; isDisabled and the network id are copied
            // from the configuration on each pass.
            if (iter.getSsid() != null) {
                NetworkBean data = putIfAbsent(savedBeans, iter.getSsid());
                data.isConfigured = true;
                data.isDisabled = iter.isDisabled();
                data.configurationNetworkId = iter.getConfigurationNetworkId();
            }
        }
    }

    private static void addMobile(Collection<NetworkBean> savedBeans, RawData rawData) {
        // The mobile entry lives under the ssid Mobile: it is created or refreshed when the
        // snapshot reports mobile, and removed when it does not.
        if (rawData.hasMobile()) {
            NetworkBean data = putIfAbsent(savedBeans, "Mobile");
            data.isMobile = true;
            data.isConnected = rawData.isMobileDataStateConnected();
            data.isDisabled = !rawData.isMobileDataEnabled();
        } else {
            NetworkBean data = get(savedBeans, "Mobile");
            if (data != null) {
                savedBeans.remove(data);
            }
        }
    }

    /**
     * Linear lookup by ssid; when none matches, a new bean with default fields is appended, so
     * callers always get a bean to update.
     */
    private static NetworkBean putIfAbsent(Collection<NetworkBean> savedBeans, String ssid) {
        NetworkBean data = get(savedBeans, ssid);
        if (data == null) {
            data = new NetworkBean(ssid);
            savedBeans.add(data);
        }
        return data;
    }

    /**
     * Returns the first bean whose ssid equals the argument, or null.
     */
    private static NetworkBean get(Collection<NetworkBean> savedBeans, String ssid) {
        for (NetworkBean iter: savedBeans) {
            if (iter.ssid.equals(ssid)) {
                return iter;
            }
        }
        return null;
    }
}
