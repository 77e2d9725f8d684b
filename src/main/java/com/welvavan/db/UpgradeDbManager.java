package com.welvavan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welvavan.module.UpgradeDbInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrades found by the last check of the installed apps (table upgrade, one row per app id,
 * the record as JSON), with the user's choices: ignored, and which version of a package with
 * several was picked (selected).
 */
public class UpgradeDbManager {

    private static final UpgradeDbManager instance = new UpgradeDbManager();

    private final Gson gson = new Gson();

    public static UpgradeDbManager getInstance() {
        return instance;
    }

    private SQLiteDatabase db() {
        return DbManager.getInstance().getDatabase();
    }

    /**
     * Replaces the found upgrades with these; ignored and selected marks of app ids still found
     * are kept.
     */
    public synchronized void saveAll(List<UpgradeDbInfo> list) {
        SQLiteDatabase db = db();
        List<String> keep = new ArrayList<>();
        for (UpgradeDbInfo info : list) {
            keep.add(String.valueOf(info.appid));
            ContentValues values = new ContentValues();
            values.put("appid", info.appid);
            values.put("packname", info.packname);
            values.put("data", gson.toJson(info));
            if (db.update("upgrade", values, "appid = ?", new String[]{String.valueOf(info.appid)}) == 0) {
                db.insert("upgrade", null, values);
            }
        }
        Cursor cursor = db.rawQuery("SELECT appid FROM upgrade", null);
        try {
            while (cursor.moveToNext()) {
                if (!keep.contains(cursor.getString(0))) {
                    db.delete("upgrade", "appid = ?", new String[]{cursor.getString(0)});
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Every upgrade, by app id, with its ignore mark; selected versions first within a package.
     */
    public synchronized List<UpgradeDbInfo> queryAll() {
        List<UpgradeDbInfo> list = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT data, ignored FROM upgrade ORDER BY (SELECT MIN(u.appid) FROM upgrade u WHERE u.packname = upgrade.packname), packname, selected DESC, appid", null);
        try {
            while (cursor.moveToNext()) {
                UpgradeDbInfo info = gson.fromJson(cursor.getString(0), UpgradeDbInfo.class);
                info.ignore = cursor.getInt(1);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized boolean isIgnored(UpgradeDbInfo info) {
        Cursor cursor = db().rawQuery("SELECT ignored FROM upgrade WHERE appid = ?", new String[]{String.valueOf(info.appid)});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Marks the upgrade ignored or not, and whether it is the picked version of its package.
     */
    public synchronized void setIgnored(UpgradeDbInfo info, boolean ignore, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("ignored", ignore ? 1 : 0);
        values.put("selected", selected ? 1 : 0);
        db().update("upgrade", values, "appid = ?", new String[]{String.valueOf(info.appid)});
        info.ignore = ignore ? 1 : 0;
    }
}
