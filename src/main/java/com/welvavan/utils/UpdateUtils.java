package com.welvavan.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.welvavan.AppPaths;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.db.ResDbManager;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.version.VersionInfo;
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
     * Downloads the version's installer into the apk folder, showing its progress, then hands it
     * to the system's installer. A failed download is told with a toast.
     */
    public static void downloadApk(final Activity activity, VersionInfo info) {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载新版本");
        progress.setCancelable(false);
        progress.show();
        String path = AppPaths.getApkDir() + AndroidApkPackage.getPackageName(activity) + "-" + info.versioncode + ".apk";
        new UtilsDownloadFile(activity, path, true, new UtilsDownloadFile.DownloadListener() {
            @Override
            public void onProgress(int current, int total) {
                if (total > 0) {
                    progress.setMax(total);
                    progress.setProgress(current);
                }
            }

            @Override
            public void onStateChanged(int state, String file) {
                if (state == UtilsDownloadFile.STATE_DONE) {
                    progress.dismiss();
                    UiHelper.installApk(file);
                } else if (state == UtilsDownloadFile.STATE_FAILED) {
                    progress.dismiss();
                    UiHelper.showToast(activity, "下载失败，请稍后再试");
                }
            }
        }).execute(info.address);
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
