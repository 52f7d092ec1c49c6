/*
 * Declares a broadcast receiver whose onReceive handler performs no action for any intent.
 */
package com.quadadex.tomwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
