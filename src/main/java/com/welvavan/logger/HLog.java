package com.welvavan.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's log. Each line goes to android.util.Log and, once an appender file is open, is also
 * appended to that file as "<prefix> <time> <level>/<tag>: <message>". A tag that is not a String
 * is replaced by its class's name, and the message is a format string when args are given.
 */
public class HLog {
    private static final String LEVELS = "??VDIWEA";

    private static Writer appender;
    private static String linePrefix = "";
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static void i(Object tag, String format, Object... args) {
        log(Log.INFO, tag, format, args, null);
    }

    public static void debug(Object tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args, null);
    }

    public static void error(Object tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, null, t);
    }

    public static void e(Object tag, String format, Throwable t, Object... args) {
        log(Log.ERROR, tag, format, args, t);
    }

    /**
     * Starts appending every line to file, after any line already in it. An appender already open
     * is closed first. When the file cannot be opened, lines go to android.util.Log only.
     */
    public static synchronized void appenderOpen(File file, String prefix) {
        appenderClose();
        linePrefix = prefix == null ? "" : prefix;
        try {
            appender = new FileWriter(file, true);
        } catch (IOException e) {
            Log.w("HLog", "cannot open log file " + file, e);
        }
    }

    /**
     * Closes the log file; later lines go to android.util.Log only.
     */
    public static synchronized void appenderClose() {
        if (appender != null) {
            try {
                appender.close();
            } catch (IOException ignore) {
                // nothing more to write to it
            }
            appender = null;
        }
    }

    static void log(int priority, Object tag, String format, Object[] args, Throwable t) {
        String tagName = tag instanceof String ? (String) tag : tagOf(tag);
        String msg = format(format, args);
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tagName, msg);
        append(priority, tagName, msg);
    }

    /**
     * The simple class name of the object; for an anonymous class, its binary name without the
     * package, such as "TopicModule$3".
     */
    private static String tagOf(Object tag) {
        if (tag == null) {
            return "null";
        }
        String name = tag.getClass().getSimpleName();
        if (name.isEmpty()) {
            name = tag.getClass().getName();
            name = name.substring(name.lastIndexOf('.') + 1);
        }
        return name;
    }

    private static String format(String format, Object[] args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static synchronized void append(int priority, String tag, String msg) {
        if (appender == null) {
            return;
        }
        try {
            appender.write(linePrefix + " " + TIME_FORMAT.format(new Date()) + " "
                    + LEVELS.charAt(priority) + "/" + tag + ": " + msg + "\n");
            appender.flush();
        } catch (IOException e) {
            Log.w("HLog", "log file write failed", e);
        }
    }
}
