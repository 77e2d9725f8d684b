package com.welvavan.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The cover picture of a video file, kept beside it as "<video path>.jpg".
 */
public class VideoCoverUtils {

    /**
     * Writes cover as the video's cover; false when it cannot be written.
     */
    public static boolean saveCover(String videoPath, Bitmap cover) {
        try (FileOutputStream out = new FileOutputStream(videoPath + ".jpg")) {
            return cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
