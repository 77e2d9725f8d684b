package com.welvavan.module.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.welvavan.UiHelper;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.ui.game.GameDownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the games whose download waits for Wi-Fi, by app id. Every change of the waiting list is
 * announced with FrameworkEvents 270 so that download lists redraw. When the device joins a Wi-Fi
 * network, every waiting game starts downloading.
 */
public class GameManager {
    private static GameManager instance;

    private final Map<Long, GameInfo> waitingWifi = new HashMap<>();

    /** "wifi": the next download asked for on a mobile network waits for Wi-Fi instead. */
    private String downloadMode;

    /** The application the Wi-Fi receiver is registered with. */
    private Context watching;

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isWifi(context) && getWaitingCount() > 0) {
                for (GameInfo info : getWaitingTasks()) {
                    remove(info);
                    new GameDownloadManager(context).download(info);
                }
                EventNotifyCenter.notifyEvent(FrameworkEvents.class, 270, false);
            }
        }
    };

    public static synchronized GameManager getInstance() {
        if (instance == null)
            instance = new GameManager();
        return instance;
    }

    public synchronized boolean isWaitingWifi(GameInfo info) {
        return info != null && waitingWifi.containsKey(info.appid);
    }

    public synchronized GameInfo getWaitingGame(long appId) {
        return waitingWifi.get(appId);
    }

    public synchronized List<GameInfo> getWaitingTasks() {
        return new ArrayList<>(waitingWifi.values());
    }

    public synchronized int getWaitingCount() {
        return waitingWifi.size();
    }

    /**
     * Takes the game off the waiting list.
     */
    public void remove(GameInfo info) {
        synchronized (this) {
            waitingWifi.remove(info.appid);
        }
        EventNotifyCenter.notifyEvent(FrameworkEvents.class, 270, false);
    }

    /**
     * Stops waiting for Wi-Fi and downloads the game now.
     */
    public void start(Activity activity, GameInfo info) {
        remove(info);
        new GameDownloadManager(activity).download(info);
    }

    public synchronized void setDownloadMode(String mode) {
        downloadMode = mode;
    }

    /**
     * Whether the download mode asks to wait for Wi-Fi; the mode holds for one download only.
     */
    public synchronized boolean takeWifiMode() {
        boolean wifi = "wifi".equals(downloadMode);
        downloadMode = null;
        return wifi;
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
                Context app = ApplicationHolder.getInstance().getAppContext();
                if (watching != app) {
                    app.registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    watching = app;
                }
            }
            UiHelper.showToast(activity, "已加入等待队列，连接Wi-Fi后自动下载");
            EventNotifyCenter.notifyEvent(FrameworkEvents.class, 270, true);
        }
    }
}
