package com.system.view.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.welvavan.framework.ApplicationHolder;
import com.welvavan.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the device's videos (from MediaStore), grouped by folder name. The list is read by
 * preload and marked stale whenever MediaStore's videos change.
 */
public class VideoLoader {
    private static final String TAG = "VideoLoader";
    private static VideoLoader instance;

    private final Map<String, List<String>> videosByFolder = new LinkedHashMap<String, List<String>>();
    private volatile boolean loaded;

    public static synchronized VideoLoader getInstance() {
        if (instance == null) {
            instance = new VideoLoader();
        }
        return instance;
    }

    /** Watches MediaStore's videos so a change makes the next preload read them again. */
    public void init() {
        Context context = ApplicationHolder.getInstance().getAppContext();
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        loaded = false;
                    }
                });
    }

    /** Reads the video paths by folder unless they are already read and unchanged. */
    public void preload() {
        if (loaded) {
            return;
        }
        Context context = ApplicationHolder.getInstance().getAppContext();
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String folder = cursor.getString(1);
                List<String> paths = result.get(folder);
                if (paths == null) {
                    paths = new ArrayList<String>();
                    result.put(folder, paths);
                }
                paths.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "query videos failed " + e);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        synchronized (videosByFolder) {
            videosByFolder.clear();
            videosByFolder.putAll(result);
        }
        loaded = true;
    }
}
