package com.welvavan;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

/**
 * Marks the end of the main process's start. HTApplication calls init as the last step of its
 * main-process setup.
 */
public class StartupHelper {

    private static final String TAG = "StartupHelper";

    private static final StartupHelper instance = new StartupHelper();

    private StartupHelper() {
    }

    public static StartupHelper getInstance() {
        return instance;
    }

    /**
     * Logs how long the process took from its start to here. The process start time is known
     * from Android 7.0 (API 24); on older systems nothing is measured.
     */
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            long startupMillis = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
            Log.i(TAG, "main process started in " + startupMillis + " ms");
        }
    }
}
