/*
 * Captures the current Wi‑Fi connection: SSID and RSSI from WifiInfo, the connected flag from the
 * Wi‑Fi NetworkInfo, and the capture time.
 */
package com.quadadex.tomwifi.networks;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.quadadex.tomwifi.util.WifiUtil;

public class WifiInfoBean {

    private Boolean isConnected;
    private String ssid;
    private int rssi;
    private long lastUpdate;

    public WifiInfoBean(WifiInfo wifiInfo, NetworkInfo wifiNetworkInfo) {

        // A null NetworkInfo counts as not connected, whereas wifiInfo is dereferenced directly
        // and must be non-null.
        isConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        ssid = WifiUtil.ssidWithoutQuote(wifiInfo.getSSID());
        rssi = wifiInfo.getRssi();
        lastUpdate = System.currentTimeMillis();
    }

    public boolean isConnected() {
        return isConnected;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }
}
