/*
 * Rate-limits incoming broadcasts to one per second using a timestamp kept in shared preferences.
 */
package com.quadadex.tomwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadadex.tomwifi.SharedPrefs;
import com.quadadex.tomwifi.util.Print;

public class RssiChangeReceiver extends BroadcastReceiver {

    private static String LAST_CALLED = "lastCalled";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            long lastReceivedTime = getLastCalled(context);
            // Zero means no earlier call. Example: stored 10,000 ms and now 10,400 ms gives 400 <
            // 1000, so it returns without updating; the stored time therefore marks the last
            // accepted call, not the last one received.
            if (lastReceivedTime != 0 && Math.abs(System.currentTimeMillis() - lastReceivedTime) < 1000) {
                return;
            }
            setLastCalled(context);
        } catch (Exception e) {
            Print.e(e, context);
        }
    }

    private long getLastCalled(Context context) {
        return SharedPrefs.getSharedPrefs(context).getLong(LAST_CALLED, 0);
    }

    private static void setLastCalled(Context context) {
        SharedPrefs.getSharedPrefs(context).edit().putLong(LAST_CALLED, System.currentTimeMillis()).commit();
    }
}
