package com.welvavan.framework.base.crash;

import android.util.Log;

import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.FrameworkPaths;
import com.welvavan.framework.ImageOptions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Catches uncaught exceptions. It installs itself as the default uncaught exception handler when
 * first used; for each crash it appends the trace to the log file (in the framework's log folder,
 * <root>/<folder>/<subFolder>), hands the trace to every added {@link CrashListener} in order,
 * and then passes the crash on to the handler that was installed before it.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashReporter";
    private static CrashReporter instance;

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final List<CrashListener> listeners = new ArrayList<>();
    private String logFile;

    private CrashReporter() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * The name of the file, inside the log folder, that crashes are appended to.
     */
    public CrashReporter setLogFile(String fileName) {
        this.logFile = fileName;
        return this;
    }

    public synchronized CrashReporter addHandler(CrashListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String crash = "Thread: " + thread.getName() + "\n" + Log.getStackTraceString(ex);
        writeLog(crash);
        List<CrashListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        for (CrashListener listener : targets) {
            // One failing listener must not keep the crash from the others or from the system.
            try {
                listener.collectCrash(crash);
            } catch (Throwable t) {
                Log.e(TAG, "crash listener " + listener.getClass().getName() + " failed", t);
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(String crash) {
        ImageOptions options = ApplicationHolder.getInstance().getImageOptions();
        if (logFile == null || options == null) {
            return;
        }
        File dir = new File(FrameworkPaths.getRootDir() + File.separator + options.getFolder()
                + File.separator + options.getSubFolder());
        dir.mkdirs();
        try (Writer writer = new FileWriter(new File(dir, logFile), true)) {
            writer.write(new Date() + "\n" + crash + "\n");
        } catch (IOException e) {
            Log.e(TAG, "write crash log failed", e);
        }
    }
}
