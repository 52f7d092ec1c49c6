/*
 * Runs an internet reachability probe on a background thread for the saved network currently
 * marked connected, recording progress in that network's database row. The row's connectionCheck
 * moves to CHECKING, then to SUCCESS or FAIL around the blocking Internet.check() call, and
 * NetworksManager.tick runs after the final write. Any exception thrown in the thread is passed to
 * Print.e.
 */
package com.quadadex.tomwifi.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quadadex.tomwifi.db.DbUtil;
import com.quadadex.tomwifi.db.NetworkBean;
import com.quadadex.tomwifi.db.NetworksOpenHelper;
import com.quadadex.tomwifi.logic.NetworksManager;

import java.util.Collection;

public class ConnectionCheck {
    /**
     * Values stored in NetworkBean.connectionCheck: check() sets CHECKING, then SUCCESS or FAIL,
     * while NEW is not assigned here.
     */
    public static final int NEW = 0;
    public static final int CHECKING = 1;
    public static final int FAIL = 2;
    public static final int SUCCESS = 3;

    /**
     * Returns at once; the database reads, writes and the network request all happen on the new
     * thread.
     */
    public static void startCheck(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkBean networkBean = findConnectedNetwork(context);
                    if (networkBean != null) {
                        check(context, networkBean);
                    }
                } catch (Exception e) {
                    Print.e(e, context);
                }
            }
        }).start();
    }

    /**
     * Takes the first bean flagged isConnected in DbUtil.getAll order and returns null when none
     * is, in which case startCheck does nothing.
     */
    private static NetworkBean findConnectedNetwork(Context context) {
        Collection<NetworkBean> networkBeans = DbUtil.getAll(context);
        for (NetworkBean networkBean : networkBeans) {
            if (networkBean.isConnected) {
                return networkBean;
            }
        }
        return null;
    }

    private static void check(Context context, NetworkBean networkBean) {
        networkBean.connectionCheck = CHECKING;
        // Written before the blocking probe so readers of the table can see that a check is in
        // progress.
        updateDB(context, networkBean);
        boolean success = Internet.check();
        networkBean.connectionCheck = success ? SUCCESS : FAIL;
        updateDB(context, networkBean);
        NetworksManager.tick(context);
    }

    private static void updateDB(Context context, NetworkBean networkBean) {
        NetworksOpenHelper networksOpenHelper = NetworksOpenHelper.getInstance(context);
        SQLiteDatabase db = networksOpenHelper.getWritableDatabase();
        ContentValues values = DbUtil.convert(networkBean);
        // Rows are matched by ssid, so every row with this ssid gets the same values, and none
        // change if the row is gone.
        db.update("networks", values, "ssid=?", new String[]{networkBean.ssid});
    }
}
