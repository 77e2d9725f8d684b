package com.welvavan.ui.home;

import com.welvavan.pref.Preferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The addresses of the articles the user has opened. Opened articles are kept in memory and
 * written to the preferences by save().
 */
public class ReadHistoryManager {

    private static final String KEY = "read_article_urls";

    private static ReadHistoryManager instance;

    private final Set<String> urls = new HashSet<>();

    public static synchronized ReadHistoryManager getInstance() {
        if (instance == null) {
            instance = new ReadHistoryManager();
        }
        return instance;
    }

    private ReadHistoryManager() {
        String saved = Preferences.getInstance().getString(KEY);
        if (saved != null && saved.length() > 0) {
            for (String url : saved.split("\n")) {
                urls.add(url);
            }
        }
    }

    public synchronized boolean isRead(String url) {
        return url != null && urls.contains(url);
    }

    /**
     * Marks the article at url as read.
     */
    public synchronized void add(String url) {
        if (url != null) {
            urls.add(url);
        }
    }

    public synchronized void save() {
        StringBuilder sb = new StringBuilder();
        for (String url : urls) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(url);
        }
        Preferences.getInstance().putString(KEY, sb.toString());
    }
}
