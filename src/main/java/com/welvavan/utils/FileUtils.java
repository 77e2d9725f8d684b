package com.welvavan.utils;

import android.content.Context;

import com.welvavan.framework.ApplicationHolder;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache folders (internal and external cache): their size, and emptying them.
 */
public class FileUtils {

    /**
     * Bytes held in the cache folders.
     */
    public static long computeCacheSize() {
        Context context = ApplicationHolder.getInstance().getAppContext();
        return size(context.getCacheDir()) + size(context.getExternalCacheDir());
    }

    /**
     * "0M" for nothing, whole K below one megabyte, else megabytes with one decimal.
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0M";
        }
        if (bytes < 1024 * 1024) {
            return ((bytes + 1023) / 1024) + "K";
        }
        return String.format(Locale.US, "%.1fM", bytes / (1024.0 * 1024.0));
    }

    /**
     * Whether a size shown by formatSize stands for a cache that is not empty.
     */
    public static boolean hasCache(String shownSize) {
        return shownSize != null && shownSize.length() > 0 && !"0M".equals(shownSize);
    }

    /**
     * Deletes everything inside the cache folders, keeping the folders.
     */
    public static void clearCacheDir(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            clear(child);
            child.delete();
        }
    }
}
