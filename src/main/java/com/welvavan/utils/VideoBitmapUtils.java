package com.welvavan.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Pictures taken from video files.
 */
public class VideoBitmapUtils {

    /** A small frame of the video at path, or null when it cannot be read. */
    public static Bitmap getBitmap(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
