package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import com.welvavan.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that can handle the callback's intent and hands the one the user picks to the
 * callback. Shown as soon as it is made. Once it closes, picked or not, it posts message 1 to the
 * handler; with no app to offer it says so and posts at once.
 */
public class AppChooserDialog {

    public interface Callback {
        Intent buildIntent(Context context);

        void onAppSelected(AppInfo info);

        /** Whether to leave out an installed app. */
        boolean shouldSkip(PackageInfo info);

        /** Whether to offer the app of that package. */
        boolean shouldShow(String packageName);

        void onCancel();
    }

    public static class AppInfo {
        public String packageName;
        public String activityName;
        public String label;
    }

    public AppChooserDialog(Activity activity, final Callback callback, final Handler handler) {
        PackageManager pm = activity.getPackageManager();
        final List<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo resolve : pm.queryIntentActivities(callback.buildIntent(activity), 0)) {
            String pkg = resolve.activityInfo.packageName;
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            if (!callback.shouldShow(pkg) || (packageInfo != null && callback.shouldSkip(packageInfo))) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.packageName = pkg;
            app.activityName = resolve.activityInfo.name;
            app.label = String.valueOf(resolve.loadLabel(pm));
            apps.add(app);
        }
        if (apps.isEmpty()) {
            UiHelper.showToast(activity, "没有可以打开的程序");
            handler.sendEmptyMessage(1);
            return;
        }
        String[] labels = new String[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).label;
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAppSelected(apps.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.sendEmptyMessage(1);
                    }
                })
                .show();
    }
}
