/*
 * Helpers over WifiManager that find a scan result by SSID, strip surrounding quotes from SSIDs
 * and bucket signal strength into four levels.
 */
package com.quadadex.tomwifi.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {

    public static ScanResult getScan(Context context, String ssid) {
        WifiManager wifiManager = getWifiManager(context);
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // Returns the first scan whose unquoted SSID equals ssid exactly, or null if none matches.
        for (ScanResult scan : scanResults) {
            String capturedSsidWithoutQuotes = ssidWithoutQuote(scan.SSID);
            if (capturedSsidWithoutQuotes.equals(ssid)) {
                return scan;
            }
        }
        return null;
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static String ssidWithoutQuote(String ssid) {
        if (ssid == null) {
            return null;
        }
        // A lone quote character would match both checks below, and substring(1, 0) would then
        // throw.
        if (ssid.length() == 1) {
            return ssid;
        }
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            // For example "Home" in quotes becomes Home, while a name quoted on one side only is
            // returned unchanged.
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static int calculateSignalLevel(double dbm) {
        // The cast truncates toward zero, so -67.8 becomes -67, which is then mapped to a level
        // from 0 to 3.
        return WifiManager.calculateSignalLevel((int) dbm, 4);
    }

    public static boolean isWeak(double rssi) {
        int level = calculateSignalLevel(rssi);
        // Levels 0 and 1 count as weak; levels 2 and 3 do not.
        return level < 2;
    }

}
