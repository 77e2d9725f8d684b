package com.welvavan;

import com.welvavan.parallel.ParallelUtils;

/**
 * Sets up the log file of the parallel (virtual app) process. In that process, lines go to the
 * parallel log file instead of the main one; in any other process init does nothing.
 */
public class ParallelLoggerManager {
    private static final ParallelLoggerManager instance = new ParallelLoggerManager();

    private ParallelLoggerManager() {
    }

    public static ParallelLoggerManager getInstance() {
        return instance;
    }

    public void init(LoggerConfig config) {
        if (ParallelUtils.isParallelProcess()) {
            LoggerManager.open(config);
        }
    }
}
