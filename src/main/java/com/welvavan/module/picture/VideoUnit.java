package com.welvavan.module.picture;

/**
 * A recorded video: its file, length in milliseconds, file size in bytes and frame size.
 */
public class VideoUnit {
    public String localPath;
    public long length;
    public long size;
    public int width;
    public int height;

    public VideoUnit(String localPath, long length) {
        this.localPath = localPath;
        this.length = length;
    }
}
