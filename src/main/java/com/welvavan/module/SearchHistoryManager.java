package com.welvavan.module;

import com.welvavan.pref.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The resource search keys the user has searched, newest first, at most ten, kept in the
 * preferences.
 */
public class SearchHistoryManager {

    private static final String KEY = "resource_search_history";
    private static final String SEPARATOR = "\n";
    private static final int MAX = 10;

    private static final SearchHistoryManager instance = new SearchHistoryManager();

    public static SearchHistoryManager getInstance() {
        return instance;
    }

    public synchronized List<String> getHistoryList() {
        String saved = Preferences.getInstance().getString(KEY);
        List<String> list = new ArrayList<>();
        if (saved != null && saved.length() > 0) {
            list.addAll(Arrays.asList(saved.split(SEPARATOR)));
        }
        return list;
    }

    /**
     * Puts the key first, dropping an earlier entry of it and the oldest beyond ten.
     */
    public synchronized void addHistory(String key) {
        List<String> list = getHistoryList();
        list.remove(key);
        list.add(0, key);
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        StringBuilder saved = new StringBuilder();
        for (String k : list) {
            saved.append(saved.length() == 0 ? "" : SEPARATOR).append(k);
        }
        Preferences.getInstance().putString(KEY, saved.toString());
    }

    public synchronized void clearHistory() {
        Preferences.getInstance().putString(KEY, "");
    }
}
