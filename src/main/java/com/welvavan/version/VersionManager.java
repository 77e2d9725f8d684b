package com.welvavan.version;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welvavan.AppPaths;
import com.welvavan.framework.ApplicationHolder;

import java.io.File;

/**
 * The app's update checks. It keeps the newest version the last successful check reported.
 */
public class VersionManager {

    private static final VersionManager instance = new VersionManager();

    private volatile VersionInfo latestVersion;

    private VersionManager() {
    }

    public static VersionManager getInstance() {
        return instance;
    }

    /**
     * Clears the way for a new round of checks: deletes update installers in the apk folder whose
     * version is already installed, so a finished update leaves no installer behind.
     */
    public void prepare() {
        File[] files = new File(AppPaths.getApkDir()).listFiles();
        if (files == null) {
            return;
        }
        Context context = ApplicationHolder.getInstance().getAppContext();
        int installed = ApplicationHolder.getInstance().getVersionCode();
        for (File file : files) {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info != null && context.getPackageName().equals(info.packageName) && info.versionCode <= installed) {
                file.delete();
            }
        }
    }

    /**
     * The check made at start. No screen waits for it (its event carries a null tag); its answer
     * only becomes the latest version.
     */
    public void startVersionCheck(String appName, String channel) {
        requestVersionCheck(appName, channel, null);
    }

    /**
     * A check whose answer comes back as ModuleEvents 596 with the given tag.
     */
    public void requestVersionCheck(String appName, String channel, String tag) {
        VersionChecker.getInstance().check(appName, channel, ApplicationHolder.getInstance().getVersionCode(), tag,
                new VersionChecker.Listener() {
                    @Override
                    public void onVersion(VersionInfo info) {
                        latestVersion = info.versioncode > ApplicationHolder.getInstance().getVersionCode()
                                && ApplicationHolder.getInstance().getAppContext().getPackageName().equals(info.packname) ? info : null;
                    }
                });
    }

    /**
     * The newer version of this package the last successful check reported; null before any, or
     * when the last check found none newer than the installed one.
     */
    public VersionInfo getLatestVersion() {
        return latestVersion;
    }
}
