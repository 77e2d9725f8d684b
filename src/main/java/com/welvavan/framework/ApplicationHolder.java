package com.welvavan.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.welvavan.AppConfig;
import com.welvavan.framework.base.async.callback.ReadyCallback;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.pref.Preferences;
import com.welvavan.widget.Constants;

import java.io.File;

/**
 * Holds the application-wide state of the framework. The application hands in its
 * {@link ImageOptions} at start; the context and folders come from them.
 */
public class ApplicationHolder {
    private static final ApplicationHolder instance = new ApplicationHolder();

    /**
     * The saved-hosts keys that ServerUrls.loadSavedHosts reads.
     */
    private static final String[] SAVED_HOST_KEYS = {"last-game-host", "last-bbs-host",
            "last-news-host", "last-https-host", "last-game-search-host"};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageOptions imageOptions;

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        return instance;
    }

    public void setImageOptions(ImageOptions options) {
        this.imageOptions = options;
    }

    public ImageOptions getImageOptions() {
        return imageOptions;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getContext() {
        return imageOptions.getContext();
    }

    public Context getAppContext() {
        return getContext();
    }

    /**
     * Runs the callback on the main looper after the work in progress there, so a callback added
     * during Application.onCreate runs once onCreate has finished.
     */
    public void addCallback(final ReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReady();
            }
        });
    }

    /**
     * True when at least one server host was saved in the preferences by an earlier run.
     */
    public boolean hasSavedHosts() {
        for (String key : SAVED_HOST_KEYS) {
            if (!CollectionUtils.isEmpty(Preferences.getInstance().getString(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The versionCode of the installed package, 0 when the package manager does not know it.
     */
    public int getVersionCode() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The Xiaomi push app key of this build type, the same key HTApplication gives the push
     * client.
     */
    public String getPushAppKey() {
        return AppConfig.appType == Constants.AppType.TOOL.Value() ? "MI_APP_KEY_TOOL" : "MI_APP_KEY_FLOOR";
    }

    /**
     * True for a debuggable build.
     */
    public boolean isDebug() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public File getCacheDirectory() {
        return getContext().getCacheDir();
    }

    /**
     * The shared external storage directory.
     */
    public File getStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Creates the directory and any missing parents; returns whether it exists afterwards.
     */
    public boolean createDirectory(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }
}
