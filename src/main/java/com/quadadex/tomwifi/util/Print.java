/*
 * Sends messages and exceptions to logcat under the tag WifiApp and to MyApp's event or exception
 * tracking; plain messages are also added to MyLog.
 */
package com.quadadex.tomwifi.util;

import android.content.Context;
import android.util.Log;

import com.quadadex.tomwifi.MyApp;

public class Print {
    public static void out(String msg, Context context) {
        Log.i("WifiApp", msg);
        MyApp app = (MyApp) context.getApplicationContext();
        app.sendEvent("print", msg);
        MyLog.add(msg);
    }

    public static void e(Exception e, Context context) {
        String message;
        // Falls back to a placeholder text when the exception carries no message.
        if (e != null && e.getMessage() != null) {
            message = e.getMessage();
        } else {
            message = "Exception null";
        }
        StackTraceElement[] list = e.getStackTrace();
        // Exceptions with an empty stack trace are neither logged nor tracked.
        if (list.length > 0) {
            StackTraceElement ste = list[0];
            // Keeps only the simple class name of the top frame: a frame in com.example.Foo,
            // method bar, at 12 with message boom becomes Foo.bar() 12 boom.
            String[] classSplit = ste.getClassName().split("\\.");
            String msg = classSplit[classSplit.length - 1] + "." + ste.getMethodName() + "() " + ste.getLineNumber() + " " + message;
            Log.e("WifiApp", msg);
            MyApp app = (MyApp) context.getApplicationContext();
            app.trackException(msg);
        }
    }
}
