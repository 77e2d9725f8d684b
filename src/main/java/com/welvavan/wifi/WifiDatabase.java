package com.welvavan.wifi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvavan.framework.ApplicationHolder;

/**
 * The database of downloads held back until a Wi-Fi network is available ("wifi.db"): one row
 * per app id with the game as JSON and the time it was queued.
 */
public class WifiDatabase extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static WifiDatabase instance;

    private WifiDatabase(Context context) {
        super(context, "wifi.db", null, VERSION);
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new WifiDatabase(ApplicationHolder.getInstance().getAppContext());
        }
    }

    public static synchronized WifiDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE waiting (appid INTEGER PRIMARY KEY, game TEXT NOT NULL, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
