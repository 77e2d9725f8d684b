package com.welvavan.utils;

import android.util.Pair;
import android.util.Patterns;

import java.util.Locale;

/**
 * Text shortening and number formatting for the screens.
 */
public class StringUtils {

    /**
     * Whether account can be a log-in account: an e-mail address or an 11-digit mobile number
     * starting with 1.
     */
    public static boolean isValidAccount(String account) {
        return account != null && (Patterns.EMAIL_ADDRESS.matcher(account).matches()
                || account.matches("1\\d{10}"));
    }

    /**
     * A nickname as lists show it: cut to 12 characters with "…"; null gives "".
     */
    public static String formatNick(String nick) {
        return ellipsize(nick, 12);
    }

    /**
     * text cut to max characters with "…" appended when it is longer; null gives "".
     */
    public static String ellipsize(String text, int max) {
        if (text == null) {
            return "";
        }
        return text.length() > max ? text.substring(0, max) + "…" : text;
    }

    /**
     * text cut to at most max characters, without a mark; null gives "".
     */
    public static String truncate(String text, int max) {
        if (text == null) {
            return "";
        }
        return text.length() > max ? text.substring(0, max) : text;
    }

    /**
     * A count as shown on profiles: below 10000 as is, above that in 万 with one decimal
     * (12345 gives "1.2万").
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.getDefault(), "%.1f万", count / 10000.0);
    }

    /**
     * progress of total as a whole percentage, e.g. "45%"; a total of 0 or less gives "0%".
     */
    public static String formatPercent(long progress, long total) {
        if (total <= 0) {
            return "0%";
        }
        return (int) (progress * 100 / total) + "%";
    }

    /**
     * Downloaded and total size, e.g. "1.2M/10.5M".
     */
    public static String formatProgress(long progress, long total) {
        return formatSize(progress) + "/" + formatSize(total);
    }

    /**
     * progress and total for a progress bar, which takes ints. A total of 0 or less gives 0 of
     * 100; totals beyond the int range are scaled down together with the progress.
     */
    public static Pair<Integer, Integer> getProgressPair(long progress, long total) {
        if (total <= 0) {
            return new Pair<>(0, 100);
        }
        long scale = total / Integer.MAX_VALUE + 1;
        return new Pair<>((int) (progress / scale), (int) (total / scale));
    }

    /**
     * The note about the 360 build in a game's crack description: the first line mentioning 360,
     * or null when there is none.
     */
    public static String extract360(String desc) {
        for (String line : desc.split("\n")) {
            if (line.contains("360")) {
                return line.trim();
            }
        }
        return null;
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fK", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fM", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.getDefault(), "%.2fG", bytes / (1024.0 * 1024 * 1024));
    }
}
