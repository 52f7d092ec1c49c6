/*
 * Shows a dialog titled with the app name whose body is the about layout, inflated into a
 * FrameLayout that becomes the dialog's custom view.
 */
package com.quadadex.tomwifi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.FrameLayout;

import com.quadadex.tomwifi.R;

public class AboutDialog {

    public static void show(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        FrameLayout frameLayout = new FrameLayout(activity);
        activity.getLayoutInflater().inflate(R.layout.about, frameLayout);
        builder.setTitle(R.string.app_name);
        builder.setView(frameLayout);
        builder.show();
    }
}
