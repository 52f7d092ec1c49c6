/*
 * Runs the app once as a launch from the home screen would, on a phone described by a text file,
 * and prints what the main screen shows. Each non-comment line with five |-separated fields adds a
 * network through Phone, and lines starting with wifi or internet set Wi-Fi and the check page's
 * answer. After launch it waits for the connected network's internet check, fires the update
 * alarm, lets the main looper run its refreshes, then prints the title, explanation, scan age and
 * each row, and draws the window into target/screen.png.
 */
package com.quadadex.tomwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadadex.tomwifi.db.DbUtil;
import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.util.ConnectionCheck;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts the app as Android would, with the phone described by the file that -Dphone names, then
 * prints what the screen shows and writes target/screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean internet = false;
        String path = System.getProperty("phone");
        // Without -Dphone nothing is read: Wi-Fi stays as the shadow starts, there are no networks
        // and the page answers no internet.
        for (String line : path == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(path))) {
            line = line.trim();
            // Limit -1 keeps trailing empty fields, so "Home | -50 | | saved |" still gives five
            // fields: Home, -50, empty capabilities, saved and an empty fifth.
            String[] fields = line.split("\\s*\\|\\s*", -1);
            if (line.startsWith("#")) {
                continue;
            } else if (fields.length == 5) {
                // Any fourth field other than saved means not saved, and any fifth other than
                // connected means not connected.
                Phone.network(fields[0], Integer.parseInt(fields[1]), fields[2], fields[3].equals("saved"),
                        fields[4].equals("connected"));
            } else if (line.startsWith("wifi")) {
                // A line ending in on turns Wi-Fi on; any other ending turns it off.
                Phone.wifi().setWifiEnabled(line.endsWith("on"));
            } else if (line.startsWith("internet")) {
                internet = line.endsWith("on");
            }
        }
        HttpServer server = Phone.serve(internet ? "success" : "no internet");

        // The launcher intent names the app's main activity, so the activity Android would open is
        // the one started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Waits up to about five seconds while a connected network's check has no result.
        for (int i = 0; i < 50 && checking(app); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Runs one update pass, as the repeating alarm would.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Three rounds of idling and sleeping just over a second give the pass and the screen's
        // refreshes time to finish; idleFor then moves the looper's clock a second on so refreshes
        // due by then run.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.stop(0);

        System.out.println("Title: " + text(activity, R.id.operaion_title));
        System.out.println("Explanation: " + text(activity, R.id.explain));
        System.out.println("Last scan: " + text(activity, R.id.last_scan));
        ListView listView = (ListView) activity.findViewById(R.id.listview);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            // A visible problem view shows the row's fault, and a visible red line marks a network
            // to be disabled.
            boolean problem = row.findViewById(R.id.problem).getVisibility() == View.VISIBLE;
            boolean redLine = row.findViewById(R.id.redline).getVisibility() == View.VISIBLE;
            System.out.println("Row: " + text(row, R.id.name) + " - " + (problem ? text(row, R.id.problem) : "no problem")
                    + (redLine ? " (red line: to be disabled)" : ""));
        }
        // A first launch may open settings on top; it is printed when it does.
        Intent onTop = shadowOf(activity).getNextStartedActivity();
        if (onTop != null) {
            System.out.println("Opened on top: " + onTop.getComponent().getClassName());
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out window's size; native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * True while a connected network's internet check has no result yet.
     */
    private static boolean checking(Context context) {
        for (NetworkBean bean : DbUtil.getAll(context)) {
            // Check values below ConnectionCheck.FAIL are taken as no result yet; FAIL and
            // anything above it end the wait.
            if (bean.isConnected && bean.isConfigured && bean.connectionCheck < ConnectionCheck.FAIL) {
                return true;
            }
        }
        return false;
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
