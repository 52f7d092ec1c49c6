package com.quadadex.tomwifi;

import android.app.Application;
import android.util.Log;

import com.quadadex.tomwifi.receiver.AlarmReceiver;
import com.quadadex.tomwifi.ui.Notifications;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmReceiver.setAlarm(this);
    }

    /**
     * No analytics service is joined, so events go to the Android log.
     */
    public void sendEvent(String category, String action) {
        Log.i("WifiApp", category + ": " + action);
    }

    public void trackException(String message) {
        Notifications.sendStackTrace(this, message);
    }
}
