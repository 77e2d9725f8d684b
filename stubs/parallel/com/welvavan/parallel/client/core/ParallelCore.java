// Stand-in for the virtual-app engine com.welvavan.parallel (records installs and launches).
package com.welvavan.parallel.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The engine's record of virtual apps: the package names and version codes installed into it,
 * kept in SharedPreferences. A launch is recorded (count per package in "parallel_launches") and
 * starts the system's launch intent of the package where one exists.
 */
public class ParallelCore {
    private static final String PREFS_NAME = "parallel_apps";

    private static ParallelCore instance;

    private Context context;

    public static synchronized ParallelCore getInstance() {
        if (instance == null) {
            instance = new ParallelCore();
        }
        return instance;
    }

    /** Starts the engine in its process; the stand-in only keeps the context. */
    public void startEngine(Context base) {
        context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
    }

    /** Records the package as installed into the engine at this version. */
    public void installApp(Context context, String packageName, long versionCode) {
        prefs(context).edit().putLong(packageName, versionCode).apply();
    }

    public void uninstallApp(Context context, String packageName) {
        prefs(context).edit().remove(packageName).apply();
    }

    public boolean isAppInstalled(String packageName) {
        SharedPreferences prefs = prefs(null);
        return prefs != null && packageName != null && prefs.contains(packageName);
    }

    /** True when the package is installed at a version older than versionCode. */
    public boolean needsUpdate(String packageName, long versionCode) {
        SharedPreferences prefs = prefs(null);
        return isAppInstalled(packageName) && prefs.getLong(packageName, 0) < versionCode;
    }

    /** Records the launch and starts the system's launch intent where one exists; false when it is not installed. */
    public boolean launchApp(Context context, String packageName) {
        if (!isAppInstalled(packageName)) {
            return false;
        }
        SharedPreferences launches = context.getSharedPreferences("parallel_launches", Context.MODE_PRIVATE);
        launches.edit().putInt(packageName, launches.getInt(packageName, 0) + 1).apply();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    private SharedPreferences prefs(Context given) {
        if (context == null && given != null) {
            context = given.getApplicationContext();
        }
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
