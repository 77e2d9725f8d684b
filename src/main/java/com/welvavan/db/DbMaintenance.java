package com.welvavan.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the download database's tables in shape: resource holds one record per app id (its
 * ResDbInfo as JSON), stream_order one row per download order, upgrade one row per found upgrade
 * (UpgradeDbManager).
 */
public class DbMaintenance {

    /**
     * Runs after DbManager.open. Opening the database here creates any table that is missing,
     * for example in a database written by an older version.
     */
    public static void init() {
        createTables(DbManager.getInstance().getDatabase());
    }

    static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS resource (appid INTEGER PRIMARY KEY, data TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS stream_order (task_id TEXT PRIMARY KEY, url TEXT,"
                + " path TEXT, total INTEGER, downloaded INTEGER, state INTEGER, error INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS upgrade (appid INTEGER PRIMARY KEY, packname TEXT,"
                + " data TEXT NOT NULL, ignored INTEGER DEFAULT 0, selected INTEGER DEFAULT 0)");
    }
}
