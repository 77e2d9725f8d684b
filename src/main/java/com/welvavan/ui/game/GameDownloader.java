package com.welvavan.ui.game;

import android.app.Activity;
import android.content.Intent;

import com.welvavan.UiHelper;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.module.GameInfo;
import com.welvavan.resource.ResourceState;

/**
 * Acts on a detail page's download button: opens the game when it is installed and up to date,
 * installs a finished download, and otherwise starts the download.
 */
public class GameDownloader {

    private final Activity activity;
    private final GameDownloadManager downloadManager;

    public GameDownloader(Activity activity) {
        this.activity = activity;
        this.downloadManager = new GameDownloadManager(activity);
    }

    public void startDownload(GameInfo info) {
        if (AndroidApkPackage.isInstalled(activity, info.packname)
                && !AndroidApkPackage.needsUpdate(activity, info.packname, info.versionCode)) {
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(info.packname);
            if (launch != null) {
                activity.startActivity(launch);
            }
            return;
        }
        Order order = StreamManager.getInstance().getOrder(String.valueOf(info.appid));
        if (order != null && order.getState() == ResourceState.State.SUCCESS) {
            UiHelper.installApk(order.getPath());
            return;
        }
        downloadManager.download(info);
    }
}
