/*
 * Reads and toggles cellular data through reflection on ConnectivityManager and through
 * TelephonyManager, and records in shared preferences whether each attempt worked. Each of the
 * three operations writes its own flag, which the public getters expose, with true reported until
 * a failure has been stored. Exceptions inside the try blocks are caught and replaced by a fixed
 * answer.
 */
package com.quadadex.tomwifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.quadadex.tomwifi.SharedPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MobileDataUtil {

    /**
     * Preference keys for the three outcome flags; each holds the result of the most recent
     * attempt of its operation.
     */
    private static String CHANGE_SUCCESS = "changeSuccess";
    private static String ENABLED_SUCCESS = "enabledSuccess";
    private static String CONNECTED_SUCCESS = "connectedSuccess";

    // Uses reflection on hidden ConnectivityManager APIs; the outcome is stored in shared prefs
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reaches the private mService field of the concrete ConnectivityManager class, the
            // backing service object on which setMobileDataEnabled is then looked up and invoked.
            Field connectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
            connectivityManagerField.setAccessible(true);
            Object connectivityManager = connectivityManagerField.get(conman);
            Class<?> connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(connectivityManager, enabled);
            // Records only that invoke returned without throwing; it does not confirm that the
            // data state actually changed.
            setChangeSuccess(context, true);
        } catch (Exception e) {
            setChangeSuccess(context, false);
        }
    }

    public static boolean isMobileDataEnabled(Context context) {
        // Falls back to true on failure, so callers treat data as enabled when the state cannot be
        // read.
        boolean res = true;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> cmClass = Class.forName(connManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            res = (Boolean) method.invoke(connManager);
            setEnabledSuccess(context, true);
        } catch (Exception e) {
            setEnabledSuccess(context, false);
            res = true;
        }
        return res;
    }

    public static boolean isMobileDataStateConnected(Context context) {
        boolean res = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only DATA_CONNECTED counts; connecting, suspended or disconnected states all give
            // false.
            if (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
                res = true;
            }
            setConnectedSuccess(context, true);
        } catch (Exception e) {
            setConnectedSuccess(context, false);
            res = false;
        }
        return res;
    }

    /**
     * Returns true when no attempt has been recorded yet; the other two getters use the same
     * default.
     */
    public static boolean getChangeSuccess(Context context) {
        return SharedPrefs.getSharedPrefs(context).getBoolean(CHANGE_SUCCESS, true);
    }

    /**
     * commit() writes the preference synchronously before returning.
     */
    public static void setChangeSuccess(Context context, boolean b) {
        SharedPrefs.getSharedPrefs(context).edit().putBoolean(CHANGE_SUCCESS, b).commit();
    }

    public static boolean getEnabledSuccess(Context context) {
        return SharedPrefs.getSharedPrefs(context).getBoolean(ENABLED_SUCCESS, true);
    }

    private static void setEnabledSuccess(Context context, boolean b) {
        SharedPrefs.getSharedPrefs(context).edit().putBoolean(ENABLED_SUCCESS, b).commit();
    }

    public static boolean getConnectedSuccess(Context context) {
        return SharedPrefs.getSharedPrefs(context).getBoolean(CONNECTED_SUCCESS, true);
    }

    private static void setConnectedSuccess(Context context, boolean b) {
        SharedPrefs.getSharedPrefs(context).edit().putBoolean(CONNECTED_SUCCESS, b).commit();
    }
}
