/*
 * Settings screen built from the settings XML, plus static readers for the stored preference
 * values. The kill-mobile option is disabled and explained on Android 5.0 and later. Pressing save
 * records that the screen was saved, requests a network scan and closes the activity.
 */
package com.quadadex.tomwifi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.quadadex.tomwifi.R;
import com.quadadex.tomwifi.SharedPrefs;
import com.quadadex.tomwifi.logic.NetworksManager;

public class SettingsActivity extends PreferenceActivity {
	private static final String SETTINGS_ACTIVITY_OPENED = "SettingsActivityOpened";

	@SuppressWarnings("deprecation")
	public static final boolean wasOpened(Context ctx) {
		SharedPreferences prefs = SharedPrefs.getSharedPrefs(ctx);
		// Stays false until saveClicked has stored the flag at least once.
		return prefs.getBoolean(SETTINGS_ACTIVITY_OPENED, false);
	}

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		Preference killMobilePref = findPreference("prefKillMobile");
		// Below Lollipop the option is usable; on Lollipop and later it is disabled, cannot be
		// selected, and its summary says it is not supported.
		boolean enable = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
		killMobilePref.setEnabled(enable);
		killMobilePref.setSelectable(enable);
		killMobilePref.setSummary(enable ? "Kill Mobile when there is a good WIFI" : "Not Supported for Android 5.0+");

		Preference button = findPreference("save");
		button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference arg0) {
				saveClicked();
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void saveClicked() {
		SharedPreferences p = SharedPrefs.getSharedPrefs(this);
		// commit writes the flag synchronously, so it is stored before the scan request and finish
		// run.
		p.edit().putBoolean(SETTINGS_ACTIVITY_OPENED, true).commit();

		NetworksManager.requestScan(this);
		finish();
	}

	public static final boolean hasMobile(Context ctx) {
		SharedPreferences p = SharedPrefs.getSharedPrefs(ctx);
		// Returns false when the preference has never been set.
		return p.getBoolean("prefHasMobile", false);
	}

	public static final boolean killMobile(Context ctx) {
		SharedPreferences p = SharedPrefs.getSharedPrefs(ctx);
		// Returns false when the preference has never been set.
		return p.getBoolean("prefKillMobile", false);
	}

}
