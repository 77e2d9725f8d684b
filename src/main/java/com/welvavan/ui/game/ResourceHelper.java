package com.welvavan.ui.game;

import com.welvavan.module.GameInfo;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * The game detail screen's side of its footer: starts (or pauses, resumes, installs, opens) the
 * game's download, and shows a progress notice while a record is being deleted or refreshed.
 */
public class ResourceHelper {

    private final HTBaseActivity activity;
    private final GameDownloader downloader;

    public ResourceHelper(HTBaseActivity activity) {
        this.activity = activity;
        this.downloader = new GameDownloader(activity);
    }

    public void startDownload(GameInfo info) {
        downloader.startDownload(info);
    }

    /**
     * While deleting, the screen shows a notice until the record's deletion is reported.
     */
    public void updateDeleteState(boolean deleting) {
        activity.setProgressText("正在删除");
        activity.showProgress(deleting);
    }

    public void setRefreshing(boolean refreshing) {
        activity.setProgressText("正在刷新");
        activity.showProgress(refreshing);
    }
}
