/*
 * Opens the history database through SQLiteOpenHelper as one shared instance made by init;
 * getInstance returns null until init has run. The table is created by onCreate the first time the
 * file is opened.
 */
package com.welvavan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvavan.framework.ApplicationHolder;

/**
 * The browsing history database ("history.db"): one row per viewed item (game, topic or news),
 * with the time it was last viewed.
 */
public class HistoryDbHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static HistoryDbHelper instance;

    private HistoryDbHelper(Context context) {
        super(context, "history.db", null, VERSION);
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new HistoryDbHelper(ApplicationHolder.getInstance().getAppContext());
        }
    }

    public static synchronized HistoryDbHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key on (type, item_id) allows one row per item of each type, so a repeat insert of
        // the same pair conflicts.
        db.execSQL("CREATE TABLE history (type INTEGER, item_id INTEGER, title TEXT, time INTEGER,"
                + " PRIMARY KEY (type, item_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
