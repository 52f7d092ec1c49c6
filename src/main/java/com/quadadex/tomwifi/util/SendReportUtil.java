/*
 * Builds a bug-report email and opens a chooser so the user can pick an app to send it. The body
 * starts with pretty-printed JSON of selected saved networks, followed by the last recommendation,
 * app, device and settings values and the MobileDataUtil outcome flags. It ends with an empty Bug
 * Description label for the user to fill in.
 */
package com.quadadex.tomwifi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.quadadex.tomwifi.db.DbUtil;
import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.networks.LastRecommendation;
import com.quadadex.tomwifi.networks.Recommendation;
import com.quadadex.tomwifi.receiver.ScanReceiver;
import com.quadadex.tomwifi.ui.SettingsActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class SendReportUtil {
    public static void send(Context context) {
        // ACTION_SENDTO with a mailto URI limits the candidates to apps that handle email
        // addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "bugreports@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report");
        StringBuilder text = new StringBuilder();

        List<NetworkBean> savedBeans = new ArrayList<>(DbUtil.getAll(context));
        List<NetworkBean> ourBeans = new ArrayList<>();
        for (NetworkBean iter : savedBeans) {
            // Keeps mobile entries and configured networks seen in scans; a configured network
            // absent from scans, for example, is left out.
            if (iter.isMobile || (iter.isConfigured && iter.inScans)) {
                ourBeans.add(iter);
            }
        }
        // Pretty printing puts each field on its own line for the person reading the email.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(ourBeans);
        text.append(json);
        // If any call in this block throws, the remaining diagnostic lines are skipped, but the
        // JSON already appended and the Bug Description label are still sent.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getSimCountryIso();
            boolean hasMobile = SettingsActivity.hasMobile(context);
            boolean killMobile = SettingsActivity.killMobile(context);
            int version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            // Reports the operation and killSSID of the most recently stored recommendation.
            Recommendation recommendation = LastRecommendation.get(context);
            text.append("\n\n" + "operation: " + recommendation.operation);
            text.append("\n\n" + "killSSID: " + recommendation.killSSID);
            text.append("\n\n" + "Current time: " + System.currentTimeMillis());
            text.append("\n\n" + "versionCode: " + version);
            text.append("\n\n" + "SDK_INT: " + Build.VERSION.SDK_INT);
            text.append("\n\n" + "MANUFACTURER: " + android.os.Build.MANUFACTURER);
            text.append("\n\n" + "MODEL: " + android.os.Build.MODEL);
            text.append("\n\n" + "countryCode: " + countryCode);
            text.append("\n\n" + "hasMobile: " + hasMobile);
            text.append("\n\n" + "killMobile: " + killMobile);
            // These flags show whether the reflective mobile-data calls worked on this device,
            // reading true if they were never tried.
            text.append("\n\n" + "MobileDataUtil getChangeSuccess: " + MobileDataUtil.getChangeSuccess(context));
            text.append("\n\n" + "MobileDataUtil getConnectedSuccess: " + MobileDataUtil.getConnectedSuccess(context));
            text.append("\n\n" + "MobileDataUtil getEnabledSuccess: " + MobileDataUtil.getEnabledSuccess(context));
            text.append("\n\n" + "lastScan: " + ScanReceiver.lastScan(context));


        } catch (Exception e) {

        }
        text.append("\n\n" + "Bug Description: ");

        emailIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Wrapping in a chooser asks the user each time instead of going straight to a default
        // app.
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
