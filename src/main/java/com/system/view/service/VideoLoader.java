/*
 * Reads the device's videos from MediaStore into an ordered map from folder to videos, joining
 * each video to its thumbnail id. A content observer raises a generation counter and clears the
 * loaded flag when videos change. preload runs its queries outside the lock and marks the cache
 * loaded only if no change came in meanwhile. Each getter calls preload first and returns a copy
 * taken under the lock on the map.
 */
package com.system.view.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.system.view.dao.VideoMsg;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the device's videos (from MediaStore), grouped by folder name. The list is read by
 * preload and marked stale whenever MediaStore's videos change.
 */
public class VideoLoader {

    /**
     * A folder of videos, known by its name (topDir); alias is a display name when set.
     */
    public static class VideoTag {
        public final String topDir;
        public String alias;

        public VideoTag(String topDir) {
            this.topDir = topDir;
        }

        @Override
        public boolean equals(Object o) {
            // String.valueOf turns a null folder name into "null", so all videos without a bucket
            // name share one tag, and that tag also equals a folder literally named "null".
            return o instanceof VideoTag && String.valueOf(topDir).equals(String.valueOf(((VideoTag) o).topDir));
        }

        @Override
        public int hashCode() {
            return String.valueOf(topDir).hashCode();
        }
    }

    private static final String TAG = "VideoLoader";
    private static VideoLoader instance;

    /**
     * Keeps insertion order, which is query order, so folders appear in the order of their newest
     * video.
     */
    private final Map<VideoTag, List<VideoMsg>> videosByFolder = new LinkedHashMap<VideoTag, List<VideoMsg>>();
    private volatile boolean loaded;
    /**
     * Counts the changes seen by the observer; preload compares its value before and after the
     * queries.
     */
    private volatile int generation;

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
                        synchronized (videosByFolder) {
                            generation++;
                            loaded = false;
                        }
                    }
                });
    }

    /** Reads the videos by folder unless they are already read and unchanged. */
    public void preload() {
        if (loaded) {
            return;
        }
        // Snapshot of the counter. If the observer fires while the queries run, the check at the
        // end fails and loaded stays false, so the next call reads again. For example, start is 3,
        // a change during the query makes generation 4, and loaded becomes 3 == 4, which is false.
        int start = generation;
        Context context = ApplicationHolder.getInstance().getAppContext();
        Map<VideoTag, List<VideoMsg>> result = new LinkedHashMap<VideoTag, List<VideoMsg>>();
        Map<Long, Long> thumbnails = new HashMap<Long, Long>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.VIDEO_ID},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Keyed by video id, with the thumbnail row id as the value. If a video has
                // several thumbnail rows, the last one read wins.
                thumbnails.put(cursor.getLong(1), cursor.getLong(0));
            }
            if (cursor != null) {
                // The first cursor is closed here before the variable is reused; the finally block
                // closes only the second cursor.
                cursor.close();
            }
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION},
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                VideoTag folder = new VideoTag(cursor.getString(1));
                List<VideoMsg> videos = result.get(folder);
                if (videos == null) {
                    videos = new ArrayList<VideoMsg>();
                    result.put(folder, videos);
                }
                long id = cursor.getLong(2);
                Long thumbnailId = thumbnails.get(id);
                videos.add(new VideoMsg(id, cursor.getString(0), cursor.getLong(3),
                        thumbnailId == null ? 0 : thumbnailId));
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "query videos failed " + e);
            // After a failed query the old list stays and loaded stays false, so the next preload
            // tries again.
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        synchronized (videosByFolder) {
            // Swapped under the lock so readers never see a half-filled map.
            videosByFolder.clear();
            videosByFolder.putAll(result);
            loaded = start == generation;
        }
    }

    /** Reads the videos again. */
    public void refresh() {
        loaded = false;
        preload();
    }

    /** Every video, folder by folder, newest first within each. */
    public List<VideoMsg> getAllVideos() {
        preload();
        List<VideoMsg> all = new ArrayList<VideoMsg>();
        synchronized (videosByFolder) {
            for (List<VideoMsg> videos : videosByFolder.values()) {
                all.addAll(videos);
            }
        }
        return all;
    }

    /** The videos of one folder, newest first. */
    public List<VideoMsg> getVideos(VideoTag tag) {
        preload();
        synchronized (videosByFolder) {
            List<VideoMsg> videos = videosByFolder.get(tag);
            return videos == null ? new ArrayList<VideoMsg>() : new ArrayList<VideoMsg>(videos);
        }
    }

    /** The folders that hold videos. */
    public Set<VideoTag> getVideoTags() {
        preload();
        synchronized (videosByFolder) {
            // Copied so callers can walk or change the set without holding the lock.
            return new LinkedHashSet<VideoTag>(videosByFolder.keySet());
        }
    }
}
