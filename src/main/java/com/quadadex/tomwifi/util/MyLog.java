/*
 * Keeps the 100 most recent messages in memory, newest first, and renders them as
 * newline-separated text.
 */
package com.quadadex.tomwifi.util;

import com.quadadex.tomwifi.log.LogBean;

import java.util.LinkedList;

public class MyLog {

    /**
     * Shared static list that is not persisted, so its contents last only as long as the process.
     */
    private static LinkedList<LogBean> queue = new LinkedList<>();

    public static String getAsString() {
        StringBuilder ret = new StringBuilder();
        ret.append("\n");
        for (LogBean iter : queue) {
            ret.append(iter.toString() + "\n");
        }
        return ret.toString();

    }

    public static void add(String message) {
        LogBean logBean = new LogBean();
        logBean.time = System.currentTimeMillis();
        logBean.severity = 0;
        logBean.message = message;
        queue.addFirst(logBean);
        // Adding the 101st entry drops the oldest, holding the size at 100.
        if (queue.size() > 100) {
            queue.removeLast();
        }
    }
}
