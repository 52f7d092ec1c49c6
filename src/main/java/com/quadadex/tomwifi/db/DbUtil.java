/*
 * Moves network records between SQLite and NetworkBean objects. getAll queries every column of the
 * networks table in COLUMNS order and turns each row into a bean. setAll wipes the table and
 * writes one row per bean through convert. cursorToNetwork reads by position, so it depends on
 * COLUMNS keeping the order it indexes.
 */
package com.quadadex.tomwifi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DbUtil {
    /**
     * Maps every bean field to its column; booleans go in through ContentValues and are stored by
     * SQLite as 1 or 0, which cursorToNetwork reads back with getInt.
     */
    public static ContentValues convert(NetworkBean element) {
        ContentValues values = new ContentValues();
        values.put(NetworksOpenHelper.SSID, element.ssid);
        values.put(NetworksOpenHelper.IS_MOBILE, element.isMobile);
        values.put(NetworksOpenHelper.IS_CONFIGURED, element.isConfigured);
        values.put(NetworksOpenHelper.IS_DISABLED, element.isDisabled);
        values.put(NetworksOpenHelper.CONFIGURATION_NETWORK_ID, element.configurationNetworkId);
        values.put(NetworksOpenHelper.IN_SCANS, element.inScans);
        values.put(NetworksOpenHelper.IS_CONNECTED, element.isConnected);
        values.put(NetworksOpenHelper.LAST_UPDATE, element.lastUpdate);
        values.put(NetworksOpenHelper.LAST_SIGNAL, element.lastSignal);
        values.put(NetworksOpenHelper.LOW_PASS_SIGNAL, element.lowPassSignal);
        values.put(NetworksOpenHelper.SHOULD_BE_ENABLED, element.shouldBeEnabled);
        values.put(NetworksOpenHelper.CONNECTION_CHECK, element.connectionCheck);
        return values;
    }

    public static Collection<NetworkBean> getAll(Context context) {
        NetworksOpenHelper instance = NetworksOpenHelper.getInstance(context);
        SQLiteDatabase readableDb = instance.getReadableDatabase();
        return getAll(readableDb);
    }

    private static Collection<NetworkBean> getAll(SQLiteDatabase database) {
        // The set relies on NetworkBean.equals, which compares ssid only, so two rows with the
        // same ssid yield one bean; add leaves an existing equal element in place, so the first
        // row read wins.
        Set<NetworkBean> list = new HashSet<NetworkBean>();

        Cursor cursor = database.query(NetworksOpenHelper.TABLE, NetworksOpenHelper.COLUMNS, null, null, null, null, null);
        try {
            // isAfterLast is true for an empty cursor, so on an empty table the loop body never
            // runs and an empty set is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NetworkBean network = cursorToNetwork(cursor);
                list.add(network);
                cursor.moveToNext();
            }
        } finally {
            // Runs even when a row fails to convert, so the cursor is closed on every path.
            cursor.close();
        }
        return list;
    }

    /**
     * Replaces the stored list wholesale: every existing row is deleted first, so a bean missing
     * from list disappears from the database, and an empty list leaves the table empty.
     */
    public static void setAll(Collection<NetworkBean> list, Context context) {
        NetworksOpenHelper instance = NetworksOpenHelper.getInstance(context);
        SQLiteDatabase writableDb = instance.getWritableDatabase();
        writableDb.delete(NetworksOpenHelper.TABLE, null, null);

        for (NetworkBean iter: list) {
            ContentValues values = convert(iter);
            writableDb.insert(NetworksOpenHelper.TABLE, null, values);
        }
    }

    /**
     * Reads by column position; any stored int above zero counts as true, so 1 becomes true and 0
     * false.
     */
    private static NetworkBean cursorToNetwork(Cursor cursor) {
        NetworkBean element = new NetworkBean(cursor.getString(0));
        element.isMobile = cursor.getInt(1) > 0;
        element.isConfigured = cursor.getInt(2) > 0;
        element.isDisabled = cursor.getInt(3) > 0;
        element.configurationNetworkId = cursor.getInt(4);
        element.inScans = cursor.getInt(5) > 0;
        element.isConnected = cursor.getInt(6) > 0;
        element.lastUpdate = cursor.getLong(7);
        element.lastSignal = cursor.getDouble(8);
        element.lowPassSignal = cursor.getDouble(9);
        element.shouldBeEnabled = cursor.getInt(10) > 0;
        element.connectionCheck = cursor.getInt(11);
        return element;
    }
}
