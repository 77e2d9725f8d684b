package com.welvavan;

import com.welvavan.framework.base.crash.CrashListener;
import com.welvavan.logger.HLog;

/**
 * Puts crashes into the app log. A collected crash is written to the log and the log file is
 * closed, so the file is complete before the runtime ends the process.
 */
public class NativeCrashHandler implements CrashListener {
    private static final String TAG = "NativeCrashHandler";

    @Override
    public void reportCrash(String crash) {
        HLog.i(TAG, "earlier crash:\n" + crash);
    }

    @Override
    public void collectCrash(String crash) {
        HLog.error(TAG, "crash:\n" + crash, null);
        HLog.appenderClose();
    }
}
