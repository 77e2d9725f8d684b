package com.welvavan.framework.base.utils;

import java.util.Calendar;

/**
 * Parts of a time in epoch milliseconds, in the device's time zone.
 */
public class TimeUtils {

    /**
     * The month, 1 to 12.
     */
    public static int getMonth(long millis) {
        return calendar(millis).get(Calendar.MONTH) + 1;
    }

    /**
     * The day of the month, 1 to 31.
     */
    public static int getDay(long millis) {
        return calendar(millis).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A length in seconds as mm:ss, such as "01:05".
     */
    public static String formatSeconds(long seconds) {
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }
}
