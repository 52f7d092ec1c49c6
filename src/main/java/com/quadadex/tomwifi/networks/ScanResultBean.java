/*
 * Copies the SSID and signal level out of a platform ScanResult and stamps the moment of copying.
 */
package com.quadadex.tomwifi.networks;

import android.net.wifi.ScanResult;

import com.quadadex.tomwifi.util.WifiUtil;

public class ScanResultBean {

    private String ssid;
    private int level;
    private long lastUpdate;

    public ScanResultBean(ScanResult scanResult) {
        ssid = WifiUtil.ssidWithoutQuote(scanResult.SSID);
        level = scanResult.level;
        // This is the capture time, not the scan's own timestamp.
        lastUpdate = System.currentTimeMillis();
    }

    public String getSsid() {
        return ssid;
    }

    public int getLevel() {
        return level;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }
}
