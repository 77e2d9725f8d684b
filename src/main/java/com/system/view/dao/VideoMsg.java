package com.system.view.dao;

/**
 * A video of the device's media store: its id, file, length in milliseconds and the id of its
 * media store thumbnail (0 when it has none).
 */
public class VideoMsg {
    private final long id;
    private final String path;
    private final long duration;
    private final long thumbnailId;

    public VideoMsg(long id, String path, long duration, long thumbnailId) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.thumbnailId = thumbnailId;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public long getThumbnailId() {
        return thumbnailId;
    }
}
