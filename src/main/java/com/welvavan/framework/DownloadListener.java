package com.welvavan.framework;

/**
 * Events class for changes a download list makes (270: a game left the Wi-Fi waiting list; its
 * argument is the key of the activity that changed it). Handlers register under it with
 * EventNotifyCenter.add.
 */
public final class DownloadListener {
    private DownloadListener() {
    }
}
