package com.welvavan.framework.base.utils;

/**
 * Progress of one transfer: bytes done so far, total bytes (0 while unknown) and the current
 * speed in bytes per second.
 */
public class ProgressInfo {
    public long progress;
    public long total;
    public long speed;

    public ProgressInfo(long progress, long total, long speed) {
        this.progress = progress;
        this.total = total;
        this.speed = speed;
    }
}
