package com.welvavan.utils;

import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.pref.Preferences;

/**
 * Keeps the last notification-guide settings the server sent, in the preferences as JSON.
 */
public class NotifyGuideStore {

    private static final String GUIDE_KEY = "open_notify_guide_info";

    private static final NotifyGuideStore instance = new NotifyGuideStore();

    private NotifyGuideStore() {
    }

    public static NotifyGuideStore getInstance() {
        return instance;
    }

    /**
     * Replaces the stored settings with guide.
     */
    public void saveGuide(OpenNotifyGuide guide) {
        Preferences.getInstance().putString(GUIDE_KEY, JsonParser.toJson(guide));
    }
}
