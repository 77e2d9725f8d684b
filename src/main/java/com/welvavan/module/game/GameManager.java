package com.welvavan.module.game;

import android.app.Activity;

import com.welvavan.UiHelper;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.ui.game.GameDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the games whose download waits for Wi-Fi, by app id. Every change of the waiting list is
 * announced with FrameworkEvents 270 so that download lists redraw.
 */
public class GameManager {
    private static GameManager instance;

    private final Map<Long, GameInfo> waitingWifi = new HashMap<>();

    public static synchronized GameManager getInstance() {
        if (instance == null)
            instance = new GameManager();
        return instance;
    }

    public synchronized boolean isWaitingWifi(GameInfo info) {
        return info != null && waitingWifi.containsKey(info.appid);
    }

    /**
     * On Wi-Fi the game leaves the waiting list and its download starts now. Otherwise the game is
     * kept in the waiting list and the user is told it waits for Wi-Fi.
     */
    public void handleWifiDownload(Activity activity, GameInfo info) {
        if (NetworkUtils.isWifi(activity)) {
            synchronized (this) {
                waitingWifi.remove(info.appid);
            }
            new GameDownloadManager(activity).download(info);
            EventNotifyCenter.notifyEvent(FrameworkEvents.class, 270, false);
        } else {
            synchronized (this) {
                waitingWifi.put(info.appid, info);
            }
            UiHelper.showToast(activity, "已加入等待队列，连接Wi-Fi后自动下载");
            EventNotifyCenter.notifyEvent(FrameworkEvents.class, 270, true);
        }
    }
}
