/*
 * Schedules a repeating inexact alarm on elapsed real time, first about a minute from now and then
 * about once a minute; each broadcast comes back to this receiver and runs one update pass through
 * NetworksManager.tick.
 */
package com.quadadex.tomwifi.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quadadex.tomwifi.logic.NetworksManager;

/**
 * Runs an update pass each time the repeating alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * One minute in milliseconds, used both as the first delay and as the repeat interval.
     */
    private static final long INTERVAL = 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworksManager.tick(context);
    }

    /**
     * Request code 0 with no flags means a second call builds a matching PendingIntent, so the
     * alarm manager replaces the earlier alarm rather than adding another.
     */
    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
                INTERVAL, pendingIntent);
    }
}
