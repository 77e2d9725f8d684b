package com.welvavan.db;

import android.database.Cursor;

import com.google.gson.Gson;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource records of the download database: one ResDbInfo per app id, stored as JSON.
 * Saving and deleting a record are reported under DbEvents (1 saved, 3 deleted).
 */
public class ResDbManager {

    private static final ResDbManager instance = new ResDbManager();

    private final Gson gson = new Gson();

    private ResDbManager() {
    }

    public static ResDbManager getInstance() {
        return instance;
    }

    /**
     * The record of the app, or null when there is none.
     */
    public ResDbInfo queryByAppId(long appId) {
        Cursor cursor = DbManager.getInstance().getDatabase().rawQuery(
                "SELECT data FROM resource WHERE appid = ?", new String[]{String.valueOf(appId)});
        try {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), ResDbInfo.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the game's record, replacing an earlier one.
     */
    public void save(GameInfo game) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("appid", game.appid);
        values.put("data", gson.toJson(game));
        DbManager.getInstance().getDatabase().insertWithOnConflict("resource", null, values,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        EventNotifyCenter.notifyEvent(DbEvents.class, 1, true, queryByAppId(game.appid), null);
    }

    public void deleteByAppId(long appId) {
        DbManager.getInstance().getDatabase().delete("resource", "appid = ?", new String[]{String.valueOf(appId)});
        EventNotifyCenter.notifyEvent(DbEvents.class, 3, true, appId, null);
    }

    /**
     * Every record, in app id order.
     */
    public List<ResDbInfo> queryAllResources() {
        List<ResDbInfo> list = new ArrayList<>();
        Cursor cursor = DbManager.getInstance().getDatabase().rawQuery(
                "SELECT data FROM resource ORDER BY appid", null);
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), ResDbInfo.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
