package com.welvavan.framework;

/**
 * Events class for download progress and results (for example 256 download finished, 258
 * progress, 261 download record changed). Handlers register under it with EventNotifyCenter.add.
 */
public final class DownloadEvents {
    private DownloadEvents() {
    }
}
