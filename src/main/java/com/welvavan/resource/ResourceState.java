package com.welvavan.resource;

import com.welvavan.controller.stream.order.Order;

/**
 * Where a downloadable resource stands: its state and, while it downloads or unzips, how far it
 * has come.
 */
public class ResourceState {

    public enum State {
        /** Never downloaded. */
        INIT,
        WAITING,
        PREPARE,
        CONNECTING,
        CONNECTING_FAILURE,
        DOWNLOAD_START,
        READING,
        READ_SUCCESS,
        DOWNLOAD_PAUSE,
        DOWNLOAD_ERROR,
        UNZIP_NOT_START,
        UNZIP_START,
        UNZIP_PROGRESSING,
        INSTALLING_TO_VIRTUAL_APP,
        /** The file was deleted before the download finished. */
        FILE_DELETE,
        /** The file was deleted after the download finished. */
        FILE_DELETE_DOWNLOAD_COMPLETE,
        SUCCESS
    }

    private final State state;
    private final long progress;
    private final long total;
    private final int error;
    /** How far a downloaded data pack is unpacked, in bytes; 0 otherwise. */
    private long unzipProgress;
    private long unzipTotal;
    /** The downloaded file; null without a download order. */
    private java.io.File file;

    public ResourceState(State state, long progress, long total, int error) {
        this.state = state;
        this.progress = progress;
        this.total = total;
        this.error = error;
    }

    /**
     * The state of a resource with no download order.
     */
    public static ResourceState init() {
        return new ResourceState(State.INIT, 0, 0, 0);
    }

    public static ResourceState of(Order order) {
        ResourceState state = new ResourceState(order.getState(), order.getDownloaded(), order.getTotal(),
                order.getError());
        state.unzipProgress = order.getUnzipProgress();
        state.unzipTotal = order.getUnzipTotal();
        state.file = new java.io.File(order.getPath());
        return state;
    }

    public State getState() {
        return state;
    }

    /**
     * Bytes downloaded so far.
     */
    public long getProgress() {
        return progress;
    }

    /**
     * Size of the whole file in bytes, 0 while unknown.
     */
    public long getTotal() {
        return total;
    }

    /**
     * The engine's error code of the last failure, 0 when none.
     */
    public int getError() {
        return error;
    }

    public java.io.File getFile() {
        return file;
    }

    public long getUnzipProgress() {
        return unzipProgress;
    }

    public long getUnzipTotal() {
        return unzipTotal;
    }
}
