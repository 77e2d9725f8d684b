package com.welvavan.framework.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * File helpers for pictures about to be uploaded.
 */
public class FileUtils {

    /** Longest side of a compressed picture, in pixels. */
    private static final int MAX_SIDE = 1280;

    /**
     * A JPEG copy of the picture in dir, scaled down to at most MAX_SIDE pixels on its longest
     * side; null when the picture cannot be read or written.
     */
    public static File compressImage(File image, File dir) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while ((Math.max(options.outWidth, options.outHeight) + options.inSampleSize - 1) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        dir.mkdirs();
        File out = new File(dir, "upload_" + System.currentTimeMillis() + "_" + image.getName() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
