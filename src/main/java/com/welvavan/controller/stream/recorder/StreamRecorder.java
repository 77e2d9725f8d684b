/*
 * Stores download orders as rows of the stream_order table and turns the rows back into orders.
 * save writes id, url, path, sizes, state and error; delete drops a row by task id; loadAll reads
 * every row in a fixed column order. Unzip progress is not stored, so a loaded order starts with
 * it at 0.
 */
package com.welvavan.controller.stream.recorder;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.DbManager;
import com.welvavan.resource.ResourceState;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps download orders in the stream_order table of the download database, so they outlive the
 * process.
 */
public class StreamRecorder {

    /**
     * Writes the order, replacing its earlier row.
     */
    public void save(Order order) {
        ContentValues values = new ContentValues();
        values.put("task_id", order.getTaskId());
        values.put("url", order.getUrl());
        values.put("path", order.getPath());
        values.put("total", order.getTotal());
        values.put("downloaded", order.getDownloaded());
        // The state is stored as its enum position, so loadAll depends on ResourceState.State
        // keeping the order of its constants.
        values.put("state", order.getState().ordinal());
        values.put("error", order.getError());
        DbManager.getInstance().getDatabase().insertWithOnConflict("stream_order", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String taskId) {
        DbManager.getInstance().getDatabase().delete("stream_order", "task_id = ?", new String[]{taskId});
    }

    /**
     * Every recorded order.
     */
    public List<Order> loadAll() {
        List<Order> orders = new ArrayList<>();
        Cursor cursor = DbManager.getInstance().getDatabase().rawQuery(
                "SELECT task_id, url, path, total, downloaded, state, error FROM stream_order", null);
        try {
            while (cursor.moveToNext()) {
                Order order = new Order(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                // Column indexes follow the SELECT list, from 0 task_id through 6 error.
                order.setTotal(cursor.getLong(3));
                order.setDownloaded(cursor.getLong(4));
                // A stored number outside the enum's range throws ArrayIndexOutOfBoundsException
                // here and ends the load.
                order.setState(ResourceState.State.values()[cursor.getInt(5)]);
                order.setError(cursor.getInt(6));
                orders.add(order);
            }
        } finally {
            cursor.close();
        }
        return orders;
    }
}
