package com.welvavan.framework.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Package manager lookups: this app's manifest data and other installed packages.
 */
public class AndroidApkPackage {

    /**
     * An installed package and its version code.
     */
    public static class ApkInfo {
        public String packageName;
        public int versioncode;

        public ApkInfo(String packageName, int versioncode) {
            this.packageName = packageName;
            this.versioncode = versioncode;
        }
    }

    /**
     * The application meta-data value under key as text, or null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * This app's version code, 0 when the package manager does not know it.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /**
     * This app's version name, null when the package manager does not know it.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? null : info.versionName;
    }

    /**
     * The installed version name of the package, null when it is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = packageName == null ? null : getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    /**
     * Starts the package's launch activity, when it has one.
     */
    public static void openApp(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            context.startActivity(launch);
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return packageName != null && getPackageInfo(context, packageName) != null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    /**
     * True when the package is installed with a version code lower than versionCode.
     */
    public static boolean needsUpdate(Context context, String packageName, int versionCode) {
        PackageInfo info = packageName == null ? null : getPackageInfo(context, packageName);
        return info != null && info.versionCode < versionCode;
    }

    public static boolean isUpdatable(Context context, String packageName, int versionCode) {
        return needsUpdate(context, packageName, versionCode);
    }

    /**
     * True when some activity on the device handles the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
