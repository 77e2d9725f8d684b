package com.welvavan.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * A small in-memory cache of decoded bitmaps (share thumbnails and the like), at most a
 * sixteenth of the heap; the least recently used bitmaps are dropped first.
 */
public class BitmapCache {
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    /**
     * The bitmap stored under key, or null.
     */
    public static Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
