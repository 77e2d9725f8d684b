package com.welvavan.utils;

/**
 * What a video file holds (length, frames and frame size), as read by {@link FFCodec#getVideoInfo}.
 */
public class AVInfo {
    private final long duration;
    private final int frameCount;
    private final int width;
    private final int height;

    public AVInfo(long duration, int frameCount, int width, int height) {
        this.duration = duration;
        this.frameCount = frameCount;
        this.width = width;
        this.height = height;
    }

    /**
     * Frame width in pixels; 0 when unknown.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Frame height in pixels; 0 when unknown.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Length in microseconds.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Number of video frames; 0 when unknown.
     */
    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Whether the frame is larger than the app's output (960x540 either way round), so a post
     * needs it transcoded.
     */
    public boolean needTranscode() {
        return Math.max(width, height) > 960 || Math.min(width, height) > 540;
    }

    /**
     * Frame numbers of the key frames; none here, as the reader cannot tell them.
     */
    public int[] getKeyFrameIndices() {
        return new int[0];
    }
}
