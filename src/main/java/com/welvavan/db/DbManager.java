package com.welvavan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvavan.framework.ApplicationHolder;

/**
 * Holds the app's download database. HTApplication opens it by name at start (the tool build
 * uses HTApplication.toolDownloadDb, "HlxToolDownload.db"); its tables are set up by
 * {@link DbMaintenance}.
 */
public class DbManager {

    private static final int VERSION = 1;

    private static DbManager instance;

    private final SQLiteOpenHelper helper;

    private DbManager(Context context, String name) {
        helper = new SQLiteOpenHelper(context, name, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                DbMaintenance.createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DbMaintenance.createTables(db);
            }
        };
    }

    /**
     * Opens the database of the given file name; it becomes the one getInstance returns.
     */
    public static synchronized void open(String name) {
        instance = new DbManager(ApplicationHolder.getInstance().getAppContext(), name);
    }

    public static synchronized DbManager getInstance() {
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
