package com.welvavan;

import android.graphics.Bitmap;

/**
 * Decodes a local image file; returns null when it cannot.
 */
public interface BitmapLoader {
    Bitmap decodeBitmap(String path);
}
