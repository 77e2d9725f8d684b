package com.welvavan.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Media decoding.
 */
public class FFCodec {

    /**
     * A picture of the local media file at path: for a video its first frame. Null when the file
     * cannot be read as media, so the caller can fall back to decoding it as an image.
     */
    public static Bitmap decode(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
