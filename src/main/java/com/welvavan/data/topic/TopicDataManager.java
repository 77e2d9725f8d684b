package com.welvavan.data.topic;

import android.content.Context;

import com.welvavan.db.ResDbManager;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;

import java.util.List;

/**
 * Keeps the upgrade count that the download-manager badge shows: the downloaded games whose
 * installed package is older than the downloaded version.
 */
public class TopicDataManager {

    private static final TopicDataManager instance = new TopicDataManager();

    private volatile int upgradeCount = 0;

    public static TopicDataManager getInstance() {
        return instance;
    }

    private TopicDataManager() {
    }

    /**
     * Counts the upgrades from the local resource records, then announces event 774 so the badges
     * read the new count. Needs the database to be open.
     */
    public static void init() {
        Context context = ApplicationHolder.getInstance().getAppContext();
        int count = 0;
        List<ResDbInfo> infos = ResDbManager.getInstance().queryAllResources();
        if (infos != null) {
            for (ResDbInfo info : infos) {
                GameInfo game = ResDbInfo.getInfo(info);
                if (game != null && AndroidApkPackage.needsUpdate(context, game.packname, game.versionCode)) {
                    count++;
                }
            }
        }
        instance.upgradeCount = count;
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 774);
    }

    public int getUpgradeCount() {
        return upgradeCount;
    }
}
