/*
 * Stores the current time in millis under the firstTime key on the first call; later calls find a
 * value other than -1 and change nothing.
 */
package com.quadadex.tomwifi;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstTime {

    private static final String FIRST_TIME = "firstTime";

    public static void onCreate(Context context) {
        SharedPreferences sharedPrefs = SharedPrefs.getSharedPrefs(context);
        long answer = sharedPrefs.getLong(FIRST_TIME, -1);
        if (answer == -1) {
            sharedPrefs.edit().putLong(FIRST_TIME, System.currentTimeMillis()).commit();
        }
    }
}
