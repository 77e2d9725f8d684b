package com.welvavan;

import com.welvavan.logger.HLog;

import java.io.File;

/**
 * Sets up the app's log file: after init, every HLog and Logger line is also appended to
 * <logDir>/<logName>.
 */
public class LoggerManager {
    private static final LoggerManager instance = new LoggerManager();

    private LoggerManager() {
    }

    public static LoggerManager getInstance() {
        return instance;
    }

    public void init(LoggerConfig config) {
        open(config);
    }

    /**
     * Creates the log directory, opens the file as HLog's appender and writes an opening line
     * under the config's tag.
     */
    static void open(LoggerConfig config) {
        File dir = new File(config.getLogDir());
        dir.mkdirs();
        HLog.appenderOpen(new File(dir, config.getLogName()), config.getLogPrefix());
        HLog.i(config.getLogTag(), "log opened, pid " + android.os.Process.myPid());
    }
}
