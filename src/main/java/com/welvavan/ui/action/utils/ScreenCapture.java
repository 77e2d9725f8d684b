/*
 * Holds, as a singleton, one snapshot of an activity's content view taken from that view's drawing
 * cache. Callers run capture, read it back with getBitmap, and call destroy to free the cache and
 * drop both references.
 */
package com.welvavan.ui.action.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 截屏辅助
 */
public class ScreenCapture {

    private static ScreenCapture sInstance = new ScreenCapture();

    private View contentView;

    private Bitmap cacheBitmap;

    private ScreenCapture() {

    }

    public static ScreenCapture getInstance() {
        return sInstance;
    }

    public void capture(Activity currActivity) {

        try {
            contentView = currActivity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            contentView.setDrawingCacheEnabled(true);
            // Any failure is swallowed, so getBitmap may then return null or the bitmap from an
            // earlier capture.
            cacheBitmap = contentView.getDrawingCache(true);
        } catch (final Exception e) {

        }
    }

    public Bitmap getBitmap() {
        return cacheBitmap;
    }

    public void destroy() {

        if (cacheBitmap != null) {
            cacheBitmap = null;
        }

        if (contentView != null) {
            contentView.destroyDrawingCache();
            contentView = null;
        }
    }

}
