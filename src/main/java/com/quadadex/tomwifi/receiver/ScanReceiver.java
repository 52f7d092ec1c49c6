/*
 * Records in shared preferences when a scan was requested and when results arrived, and formats
 * the age of the last results for display. onReceive stamps the result time and scanRequested
 * stamps the request time. MainActivity reads the request time to drive its progress bar and uses
 * lastScan for its label.
 */
package com.quadadex.tomwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadadex.tomwifi.SharedPrefs;

public class ScanReceiver extends BroadcastReceiver {

    private static String SCAN_RESULTS = "scanResults";
    private static String SCAN_REQUESTED = "scanRequested";

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPrefs.getSharedPrefs(context).edit().putLong(SCAN_RESULTS, System.currentTimeMillis()).commit();
    }

    public static long getLastScanRequest(Context context) {
        return SharedPrefs.getSharedPrefs(context).getLong(SCAN_REQUESTED, 0);
    }

    public static long getLastScanResult(Context context) {
        return SharedPrefs.getSharedPrefs(context).getLong(SCAN_RESULTS, 0);
    }

    public static void scanRequested(Context context) {
        SharedPrefs.getSharedPrefs(context).edit().putLong(SCAN_REQUESTED, System.currentTimeMillis()).commit();
    }

    /**
     * Returns an empty string if no result was ever recorded; otherwise it uses the largest whole
     * unit, rounded down: 5,400,000 ms gives "1 hours", 150,000 ms gives "2 minutes" and 42,500 ms
     * gives "42 seconds".
     */
    public static String lastScan(Context context) {

        String result = "";
        long lastScanResult = getLastScanResult(context);

        if (lastScanResult != 0) {
            long delta = System.currentTimeMillis() - lastScanResult;

            long hours = delta / 3600000; // 1000*60*60
            if (hours >= 1) {
                result = hours + " hours";
            } else {

                long minutes = delta / 60000; // 1000*60
                if (minutes >= 1)
                    result = minutes + " minutes";
                else {
                    long secs = delta / 1000;
                    result = secs + " seconds";
                }
            }
        }

        return result;
    }
}
