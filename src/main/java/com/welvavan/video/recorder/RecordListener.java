package com.welvavan.video.recorder;

/**
 * interface used for recording callback
 */
public interface RecordListener {
    /**
     * Record stopped, resources released
     */
    void onStopped();

    /**
     * Max duration reached
     */
    void onMaxDurationReached();

    /**
     * startTime is wall-clock millis at start; duration is milliseconds since then, reported about
     * once per second.
     */
    void onProgress(long startTime, long duration);
}
