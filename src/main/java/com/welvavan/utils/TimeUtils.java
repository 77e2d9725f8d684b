package com.welvavan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts.
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The current hour as yyyyMMddHH, e.g. 2024051309; it changes once an hour.
     */
    public static String getHourString() {
        return new SimpleDateFormat("yyyyMMddHH", Locale.getDefault()).format(new Date());
    }

    /**
     * A publish or create time (ms since the epoch) as shown in lists: 刚刚 under a minute,
     * "N分钟前" under an hour, "N小时前" under a day, then MM-dd within this year and yyyy-MM-dd
     * before it.
     */
    public static String formatTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        String pattern = then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * A length in seconds as minutes and seconds, such as "1:05".
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The year of a time (ms since the epoch), such as 2024.
     */
    public static int getYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Reads a date written in the SimpleDateFormat pattern, such as yyyy年MM月dd日.
     */
    public static Date parse(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
    }

    /**
     * Writes a date in the SimpleDateFormat pattern, such as yyyy-MM-dd.
     */
    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
