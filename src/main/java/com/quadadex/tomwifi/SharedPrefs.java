/*
 * Hands out the app's default preferences store, through which other classes share small values by
 * key.
 */
package com.quadadex.tomwifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefs {
    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
