package com.welvavan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvavan.framework.ApplicationHolder;

/**
 * The database of downloaded rings ("ring.db"): one row per ring download url with the local
 * file it was saved to.
 */
public class RingDbHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    private static RingDbHelper instance;

    private RingDbHelper(Context context) {
        super(context, "ring.db", null, VERSION);
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new RingDbHelper(ApplicationHolder.getInstance().getAppContext());
        }
    }

    public static synchronized RingDbHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ring (url TEXT PRIMARY KEY, path TEXT, name TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
