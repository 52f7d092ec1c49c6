package com.quadadex.tomwifi.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A single log entry
 */
public class LogBean {
    // Log message
    public String message;

    // Time stamp of the message (in millis)
    public long time;

    // Severity
    public int severity;

    /**
     * One formatter is shared by every entry; output uses the device default time zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public String toString() {
        Date date = new Date(time);
        return sdf.format(date) + ": " + message;
    }
}
