package com.welvavan.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.welvavan.widget.Constants;

import java.lang.reflect.Method;

/**
 * What the device's system (MIUI or another) offers and allows: its MIUI version, push client,
 * notification and floating-window permissions, launcher shortcuts.
 */
public class MiuiUtils {

    private static final String MIUI_VERSION_PROPERTY = "ro.miui.ui.version.name";

    /**
     * The MIUI version from the system property ro.miui.ui.version.name: "V5" is miv5, any later
     * version miv6, no property nomi.
     */
    public static Constants.MiVer getMiuiVersion() {
        String name = getSystemProperty(MIUI_VERSION_PROPERTY);
        if (name == null || name.length() == 0) {
            return Constants.MiVer.nomi;
        }
        return "V5".equals(name) ? Constants.MiVer.miv5 : Constants.MiVer.miv6;
    }

    /**
     * Huawei (and Honor) devices use Huawei push, all others the Xiaomi push client.
     */
    public static Constants.PushWay getPushWay() {
        String maker = Build.MANUFACTURER;
        if ("huawei".equalsIgnoreCase(maker) || "honor".equalsIgnoreCase(maker)) {
            return Constants.PushWay.HUAWEI;
        }
        return Constants.PushWay.XIAOMI;
    }

    /**
     * Whether the app may show its floating window.
     */
    public static boolean isAuthorized(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens MIUI's permission editor for this app so the user can allow the floating window; the
     * app's system settings page where there is no such editor.
     */
    public static void requestAuthorization(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openAppDetails(activity);
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system page of this app's notification settings (Android 8 and later), else the
     * app's settings page.
     */
    public static void openNotificationSettings(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException ignore) {
            }
        }
        openAppDetails(activity);
    }

    /**
     * Asks the launcher to add a home-screen shortcut that starts target, with the given label
     * and icon.
     */
    public static void addShortcut(Activity activity, Class<?> target, int labelRes, int iconRes) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            return;
        }
        Intent launch = new Intent(activity, target);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, target.getName())
                .setShortLabel(activity.getString(labelRes))
                .setIcon(IconCompat.createWithResource(activity, iconRes))
                .setIntent(launch)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }

    private static void openAppDetails(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * android.os.SystemProperties.get(key) through reflection (a hidden API); null when it cannot
     * be read.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
