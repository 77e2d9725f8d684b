/*
 * Process-wide image decoder that passes paths to FFCodec.decode only while active; until
 * setActive(true) is called, decodeBitmap returns null.
 */
package com.welvavan;

import android.graphics.Bitmap;

import com.welvavan.utils.FFCodec;

/**
 * 本地图像
 */
public class LocalBitmapLoader implements BitmapLoader {
    private boolean active;

    @Override
    public Bitmap decodeBitmap(String path) {
        return !active ? null : FFCodec.decode(path);
    }

    private LocalBitmapLoader() {}

    public static LocalBitmapLoader getInstance() {
        return SingletonHolder.instance;
    }

    public void setActive(boolean mActive) {
        this.active = mActive;
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance.
     */
    private static class SingletonHolder {
        static LocalBitmapLoader instance = new LocalBitmapLoader();
    }
}
