/*
 * Defines the networks table and owns the single SQLite helper the app shares. DbUtil uses the
 * column constants to write rows and, through COLUMNS, to select them in the order it reads by
 * index. getInstance creates the helper lazily. The schema is created on first open and rebuilt
 * from scratch when the version number rises.
 */
package com.quadadex.tomwifi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NetworksOpenHelper extends SQLiteOpenHelper {
    public static final String TABLE = "networks";
    public static final String SSID = "ssid";
    public static final String IS_MOBILE = "isMobile";
    public static final String IS_CONFIGURED = "isConfigured";
    public static final String IS_DISABLED = "isDisabled";
    public static final String CONFIGURATION_NETWORK_ID = "configurationNetworkId";
    public static final String IN_SCANS = "inScans";
    public static final String IS_CONNECTED = "isConnected";
    public static final String LAST_UPDATE = "lastUpdate";
    public static final String LAST_SIGNAL = "lastSignal";
    public static final String LOW_PASS_SIGNAL = "lowPassSignal";
    public static final String SHOULD_BE_ENABLED = "shouldBeEnabled";
    public static final String CONNECTION_CHECK = "connectionCheck";

    /**
     * Order matches the indexes read in DbUtil.cursorToNetwork; reordering or inserting a column
     * shifts every later field.
     */
    public static final String[] COLUMNS = new String[] {SSID, IS_MOBILE, IS_CONFIGURED, IS_DISABLED, CONFIGURATION_NETWORK_ID,
            IN_SCANS, IS_CONNECTED, LAST_UPDATE, LAST_SIGNAL, LOW_PASS_SIGNAL, SHOULD_BE_ENABLED, CONNECTION_CHECK};

    private static NetworksOpenHelper instance;

    /**
     * Synchronized so two threads cannot both build a helper; the application context is stored,
     * so the static instance holds no shorter-lived context.
     */
    public static synchronized NetworksOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworksOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private NetworksOpenHelper(Context context) {
        // Version 2: raising this number makes onUpgrade run on existing installs.
        super(context, "tomwifi.db", null, 2);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Booleans are INT 0 or 1 and lastUpdate is a BIGINT holding millis; there is no key or
        // uniqueness constraint on ssid, so duplicate rows can exist, and getAll's set collapses
        // them.
        String CREATE_TABLE = "CREATE TABLE " + TABLE + " (" + SSID + " TEXT, " + IS_MOBILE + " INT, " +
                IS_CONFIGURED + " INT, " + IS_DISABLED + " INT, " + CONFIGURATION_NETWORK_ID + " INT, " +
                IN_SCANS + " INT, " + IS_CONNECTED + " INT, " + LAST_UPDATE + " BIGINT, " + LAST_SIGNAL +
                " REAL, " + LOW_PASS_SIGNAL + " REAL, " + SHOULD_BE_ENABLED + " INT, " + CONNECTION_CHECK + " INT);";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table, discarding every saved network, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
