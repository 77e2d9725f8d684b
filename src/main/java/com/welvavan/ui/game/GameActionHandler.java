package com.welvavan.ui.game;

import android.app.Activity;
import android.content.Intent;

import com.welvavan.UiHelper;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.game.GameManager;
import com.welvavan.resource.ResourceCallback;
import com.welvavan.resource.ResourceManager;
import com.welvavan.resource.ResourceRequest;

import java.io.File;

/**
 * Acts on a download list's button: opens an installed, up-to-date game and otherwise submits
 * the game to ResourceManager (with the network, space and plugin checks), installing the file
 * once it is there. While a request is being handled the handler is busy and ignores clicks.
 */
public class GameActionHandler {

    private final Activity activity;
    private boolean busy;

    public GameActionHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * checkWifi: ask before downloading on a mobile network. In the Wi-Fi download mode
     * (GameManager.setDownloadMode) a mobile network puts the game in the Wi-Fi waiting list.
     */
    public void handleDownload(final GameInfo info, boolean checkWifi) {
        boolean waitWifi = GameManager.getInstance().takeWifiMode();
        if (busy) {
            return;
        }
        if (AndroidApkPackage.isInstalled(activity, info.packname)
                && !AndroidApkPackage.isUpdatable(activity, info.packname, info.versionCode)) {
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(info.packname);
            if (launch != null) {
                activity.startActivity(launch);
            }
            return;
        }
        if (waitWifi && !NetworkUtils.isWifi(activity)) {
            GameManager.getInstance().handleWifiDownload(activity, info);
            return;
        }
        busy = true;
        ResourceRequest request = ResourceRequest.Builder.create()
                .setGameInfo(info)
                .setCheckNetwork(true)
                .setCheckSpace(true)
                .setCheckPlugin(true)
                .setCheckWifi(checkWifi)
                .setCallback(new ResourceCallback() {
                    @Override
                    public void onFileReady(GameInfo game, File file) {
                        installFile(activity, file, game);
                    }

                    @Override
                    public void onNetworkUnavailable(GameInfo game) {
                        UiHelper.showToast(activity, "当前没有网络，请稍后重试!");
                    }

                    @Override
                    public void onSpaceNotEnough(GameInfo game, long needSpace, long availableSpace) {
                        UiHelper.showToast(activity, "空间不足了，请清理空间再下载");
                    }

                    @Override
                    public void onNoWifi(GameInfo game, String msg) {
                        UiHelper.showToast(activity, msg);
                    }

                    @Override
                    public void onPluginMissing(GameInfo game) {
                        UiHelper.showToast(activity, "请先安装游戏插件");
                    }
                })
                .build();
        ResourceManager.getInstance().submit(request);
        busy = false;
    }

    /**
     * Installs a downloaded file: an APK goes to the package installer, a data pack is unpacked
     * first.
     */
    public void installFile(Activity activity, File file, GameInfo info) {
        new GameDownloadManager(activity).install(StreamManager.getInstance().getOrder(String.valueOf(info.appid)));
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
