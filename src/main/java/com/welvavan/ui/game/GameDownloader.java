package com.welvavan.ui.game;

import android.app.Activity;

import com.welvavan.module.GameInfo;

/**
 * Acts on a detail page's download button as a list row's does (GameDownloadManager): opens the
 * game when it is installed and up to date, installs a finished download, pauses or resumes a
 * running one, and otherwise starts the download.
 */
public class GameDownloader {

    private final GameDownloadManager downloadManager;

    public GameDownloader(Activity activity) {
        this.downloadManager = new GameDownloadManager(activity);
    }

    public void startDownload(GameInfo info) {
        downloadManager.download(info);
    }
}
