package com.welvavan.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Media decoding, through the platform's media retriever.
 */
public class FFCodec {

    /**
     * The length, frame count and frame size of the video at path; zeros when it cannot be read.
     */
    public static AVInfo getVideoInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return new AVInfo(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
                    (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)),
                    (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (RuntimeException e) {
            return new AVInfo(0, 0, 0, 0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The frame at index of the video at path (its first frame when the frame count is unknown),
     * or null when it cannot be read.
     */
    public static Bitmap extractFrame(String path, int index, AVInfo info) {
        long timeUs = info.getFrameCount() > 0 ? index * info.getDuration() * 1000 / info.getFrameCount() : 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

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
