package com.welvavan.controller.stream.order;

import com.welvavan.resource.ResourceState;

/**
 * One download order of the engine: what it fetches (url) into which file (path), and how far
 * it has come. taskId names the thing downloaded; for a game it is the app id as text.
 */
public class Order {

    private final String taskId;
    private final String url;
    private final String path;

    private long total;
    private long downloaded;
    private ResourceState.State state = ResourceState.State.INIT;
    private int error;
    private long unzipProgress;
    private long unzipTotal;

    public Order(String taskId, String url, String path) {
        this.taskId = taskId;
        this.url = url;
        this.path = path;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    /**
     * The kind of file, by the path's extension; null when unknown.
     */
    public FileType getFileType() {
        return FileType.of(path);
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public ResourceState.State getState() {
        return state;
    }

    public void setState(ResourceState.State state) {
        this.state = state;
    }

    /**
     * The engine's error code of the last failure, 0 when none.
     */
    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    /**
     * Bytes unpacked so far from a downloaded data pack, of unzipTotal.
     */
    public long getUnzipProgress() {
        return unzipProgress;
    }

    public long getUnzipTotal() {
        return unzipTotal;
    }

    public void setUnzip(long progress, long total) {
        unzipProgress = progress;
        unzipTotal = total;
    }
}
