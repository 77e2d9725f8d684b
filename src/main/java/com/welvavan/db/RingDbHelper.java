/*
 * Records downloaded rings in one SQLite table keyed by url, through a single helper made by init
 * and returned by getInstance, which is null before init. save writes or overwrites a row and
 * stamps it with the current time. findByUrl reads one row back, and findAll lists all rows by
 * that time, so saving a url again moves it to the front of findAll.
 */
package com.welvavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvavan.framework.ApplicationHolder;
import com.welvavan.module.area.ring.RingDbInfo;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * Repeat calls keep the first instance; the file itself is opened lazily on the first read or
     * write.
     */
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

    /**
     * The row of the ring downloaded from this url, or null.
     */
    public RingDbInfo findByUrl(String url) {
        Cursor cursor = getReadableDatabase().query("ring", null, "url=?", new String[]{url}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            RingDbInfo info = new RingDbInfo();
            // url is copied from the argument rather than read from the row; it equals the key
            // column the query matched.
            info.url = url;
            info.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
            info.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            info.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
            return info;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every downloaded ring, the newest first.
     */
    public List<RingDbInfo> findAll() {
        List<RingDbInfo> rings = new ArrayList<RingDbInfo>();
        // Sorted by save time in descending order; rows with equal times come in no defined order.
        Cursor cursor = getReadableDatabase().query("ring", null, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                RingDbInfo info = new RingDbInfo();
                info.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                info.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                info.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                info.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                rings.add(info);
            }
        } finally {
            cursor.close();
        }
        return rings;
    }

    /**
     * Records (or replaces) the ring downloaded from url into path.
     */
    public void save(String url, String path, String name) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("path", path);
        values.put("name", name);
        // Milliseconds from the system clock. For example, a url saved at 1000 and saved again at
        // 5000 ends with time 5000 and heads findAll.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().replace("ring", null, values);
    }
}
