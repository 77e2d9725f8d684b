package com.welvavan.framework.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding.
 */
public class BitmapUtils {

    /**
     * Decodes encoded image bytes (PNG, JPEG …); null when they are not an image.
     */
    public static Bitmap decode(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
