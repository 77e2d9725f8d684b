package com.welvavan.utils;

import android.content.Context;

import com.welvavan.HTApplication;
import com.welvavan.db.ResDbManager;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.version.VersionManager;

/**
 * Start-up update work.
 */
public class UpdateUtils {

    /**
     * AppSettings key of the app ids whose update was downloaded automatically, comma-separated;
     * the home screen tells the user about them once they have finished.
     */
    private static final String AUTO_UPDATE_RECORD_KEY = "pre_automatic_update_record";

    /**
     * Asks the server for the newest version of this app, for the build's channel. The answer
     * becomes VersionManager's latest version; no screen waits for it.
     */
    public static void checkUpdate(Context context) {
        VersionManager.getInstance().startVersionCheck(AndroidApkPackage.getPackageName(context),
                HTApplication.getChannelId());
    }

    /**
     * Called when the download records change: drops from the automatic-update record the app ids
     * that no longer have a download record, so no tip is given for a deleted download.
     */
    public static void handleDownloadRecord() {
        String record = AppSettings.getInstance().getString(AUTO_UPDATE_RECORD_KEY, "");
        if (CollectionUtils.isEmpty(record)) {
            return;
        }
        StringBuilder kept = new StringBuilder();
        for (String id : record.split(",")) {
            long appId;
            try {
                appId = Long.parseLong(id.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (ResDbManager.getInstance().queryByAppId(appId) != null) {
                if (kept.length() > 0) {
                    kept.append(',');
                }
                kept.append(appId);
            }
        }
        if (!record.equals(kept.toString())) {
            AppSettings.getInstance().put(AUTO_UPDATE_RECORD_KEY, kept.toString());
        }
    }
}
