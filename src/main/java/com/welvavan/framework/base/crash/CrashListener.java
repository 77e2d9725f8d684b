package com.welvavan.framework.base.crash;

/**
 * Receives crash texts (stack traces) from {@link CrashReporter}.
 */
public interface CrashListener {

    /**
     * Offers a crash text for reporting to the server.
     */
    void reportCrash(String crash);

    /**
     * Called from the crashing thread with the trace of an uncaught exception, before the process
     * dies.
     */
    void collectCrash(String crash);
}
