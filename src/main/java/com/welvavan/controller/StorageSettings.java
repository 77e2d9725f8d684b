package com.welvavan.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.welvavan.AppPaths;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.utils.PathUtils;
import com.welvavan.pref.Preferences;

import java.io.File;

/**
 * Where downloads are stored: the primary path (the app's own files), the secondary path
 * (downloaded resources) and the tertiary path (emulator ROMs). They live in the
 * SharedPreferences file "storage", together with the storage screen's flags. While shared
 * storage cannot be written (no permission yet), the defaults point into the app's internal
 * folder; the home screen moves them out once the permission is granted.
 */
public class StorageSettings extends Preferences {

    private static final String PRIMARY_KEY = "primary_path";
    private static final String SECONDARY_KEY = "secondary_path";
    private static final String TERTIARY_KEY = "tertiary_path";

    private static final StorageSettings instance = new StorageSettings();

    private StorageSettings() {
        super("storage");
    }

    public static StorageSettings getInstance() {
        return instance;
    }

    /**
     * Stores the default of each path that has none yet, so the paths stay put from then on.
     */
    public void initDefaults() {
        if (getString(PRIMARY_KEY) == null) {
            setPrimaryPath(getPrimaryPath());
        }
        if (getString(SECONDARY_KEY) == null) {
            setSecondaryPath(getSecondaryPath());
        }
        if (getString(TERTIARY_KEY) == null) {
            setTertiaryPath(getTertiaryPath());
        }
    }

    public String getPrimaryPath() {
        String path = getString(PRIMARY_KEY);
        if (path != null) {
            return path;
        }
        return canWriteStorage() ? AppPaths.getRootDir() : internalDir();
    }

    public void setPrimaryPath(String path) {
        putString(PRIMARY_KEY, path);
    }

    public String getSecondaryPath() {
        String path = getString(SECONDARY_KEY);
        return path != null ? path : getDefaultPath();
    }

    public void setSecondaryPath(String path) {
        putString(SECONDARY_KEY, path);
    }

    public String getTertiaryPath() {
        String path = getString(TERTIARY_KEY);
        if (path != null) {
            return path;
        }
        String root = canWriteStorage() ? ApplicationHolder.getInstance().getStorageDir().getAbsolutePath()
                : internalDir();
        return root + File.separator + "Emulator" + File.separator + "ROMS";
    }

    public void setTertiaryPath(String path) {
        putString(TERTIARY_KEY, path);
    }

    /**
     * The download folder used when none is chosen: <app root>/downloads, or the same folder
     * inside the internal folder while shared storage cannot be written.
     */
    public String getDefaultPath() {
        String root = canWriteStorage() ? AppPaths.getRootDir() : internalDir();
        return root + File.separator + "downloads";
    }

    private static String internalDir() {
        return PathUtils.getInternalDir(context()).getAbsolutePath();
    }

    private static boolean canWriteStorage() {
        return ContextCompat.checkSelfPermission(context(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static Context context() {
        return ApplicationHolder.getInstance().getAppContext();
    }
}
