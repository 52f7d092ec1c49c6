/*
 * Persists the most recent Recommendation in shared preferences and rebuilds it on demand, keeping
 * the SSID set and the operation code under two separate keys. set writes each key with its own
 * synchronous commit, so a read between the two commits can pair a new SSID set with the old
 * operation.
 */
package com.quadadex.tomwifi.networks;

import android.content.Context;

import com.quadadex.tomwifi.SharedPrefs;

import java.util.Set;

public class LastRecommendation {


    private final static String KILL_SSID = "killSSID";
    private final static String OPERATION = "operation";

    public static Recommendation get(Context context) {
        return new Recommendation(getKillSSID(context),
                getOperation(context));
    }

    public static void set(Context context, Recommendation recommendation) {
        setKillSSID(context, recommendation.killSSID);
        setOperation(context, recommendation.operation);
    }

    /**
     * Returns null when the key is absent, so a Recommendation from get can carry a null killSSID.
     */
    private static Set<String> getKillSSID(Context context) {
        return SharedPrefs.getSharedPrefs(context).getStringSet(KILL_SSID, null);
    }

    private static void setKillSSID(Context context, Set<String> killSSID) {
        SharedPrefs.getSharedPrefs(context).edit().putStringSet(KILL_SSID, killSSID).commit();
    }

    private static int getOperation(Context context) {
        // Falls back to 0, which is Operation.CALCULATING, when nothing has been stored yet.
        return SharedPrefs.getSharedPrefs(context).getInt(OPERATION, 0);
    }

    private static void setOperation(Context context, int operation) {
        SharedPrefs.getSharedPrefs(context).edit().putInt(OPERATION, operation).commit();
    }
}
