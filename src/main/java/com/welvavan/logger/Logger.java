package com.welvavan.logger;

import android.util.Log;

/**
 * Short logging calls used across the app; they write through {@link HLog}. The tag may be a
 * String or any object (its class's simple name is used), and the message is a format string
 * when args are given.
 */
public class Logger {

    public static void v(Object tag, String format, Object... args) {
        HLog.log(Log.VERBOSE, tag, format, args, null);
    }

    public static void d(Object tag, String format, Object... args) {
        HLog.log(Log.DEBUG, tag, format, args, null);
    }

    public static void i(Object tag, String format, Object... args) {
        HLog.log(Log.INFO, tag, format, args, null);
    }

    public static void w(Object tag, String format, Object... args) {
        HLog.log(Log.WARN, tag, format, args, null);
    }

    public static void e(Object tag, String format, Object... args) {
        HLog.log(Log.ERROR, tag, format, args, null);
    }

    /**
     * Logs msg followed by the cause's stack trace.
     */
    public static void exception(Object tag, String msg, Throwable t) {
        HLog.log(Log.ERROR, tag, msg, null, t);
    }
}
