package com.welvavan;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Records analytics events on the device. Each event is written to the log at once under the tag
 * "EventTracker", and counted; flush writes the counts gathered since the last flush and starts
 * over. Nothing goes over the network.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    /**
     * Key under which createProperties stores the event name.
     */
    public static final String EVENT_KEY = "event";

    /**
     * Page tag of lists on the home (recommend) page.
     */
    public static final String HOME_PAGE = "home_0";

    /**
     * Page tag of the ICC resource list.
     */
    public static final String SOURCE_RESOURCE_ICC = "resource_icc_0";

    private static final EventTracker instance = new EventTracker();

    private final Map<String, Integer> counts = new LinkedHashMap<>();

    private String channel;
    /**
     * The board the user is in.
     */
    private String categoryId;

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    /**
     * Notes the install channel, which every logged event carries from then on.
     */
    public void init(Context context) {
        channel = HTApplication.getChannelId();
        Log.i(TAG, "tracking started, package " + context.getPackageName() + ", channel " + channel);
    }

    /**
     * Notes the board the user is in.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void trackCategory(long categoryId) {
        trackEvent("enter_category_" + categoryId);
    }

    public void trackSignIn(long categoryId) {
        trackEvent("sign_in_category_" + categoryId);
    }

    public void trackSearchCategory(long categoryId) {
        trackEvent("search_category_" + categoryId);
    }

    public void trackEvent(String event) {
        record(event, null);
    }

    /**
     * A new set of properties for the named event; callers add their values and pass it to
     * trackProperties.
     */
    public static Properties createProperties(String event) {
        Properties properties = new Properties();
        properties.setProperty(EVENT_KEY, event);
        return properties;
    }

    public void trackProperties(Properties properties) {
        record(properties.getProperty(EVENT_KEY), properties);
    }

    public void reportPushNoCloudId(int pushWay) {
        trackPush("push_no_cloud_id", pushWay);
    }

    public void reportPushBind(int pushWay) {
        trackPush("push_bind_device", pushWay);
    }

    public void reportPushBound(int pushWay) {
        trackPush("push_device_bound", pushWay);
    }

    /**
     * A tap on a push notification: the push client that delivered it and the kind of message.
     */
    public void trackPushClick(int pushModel, int msgType) {
        Properties properties = createProperties("push_click");
        properties.setProperty("pushway", String.valueOf(pushModel));
        properties.setProperty("msgtype", String.valueOf(msgType));
        trackProperties(properties);
    }

    /**
     * A tap on the home banner, with the banner's position.
     */
    public void sendBannerClick(int index) {
        Properties properties = createProperties("home_banner_click");
        properties.setProperty("index", String.valueOf(index));
        trackProperties(properties);
    }

    /**
     * Logs how often each event came since the last flush, then clears the counts.
     */
    public synchronized void flush() {
        if (counts.isEmpty()) {
            return;
        }
        Log.i(TAG, "event counts " + counts);
        counts.clear();
    }

    private void trackPush(String event, int pushWay) {
        Properties properties = createProperties(event);
        properties.setProperty("pushway", String.valueOf(pushWay));
        trackProperties(properties);
    }

    private synchronized void record(String event, Properties properties) {
        Integer count = counts.get(event);
        counts.put(event, count == null ? 1 : count + 1);
        Log.i(TAG, event + (properties == null ? "" : " " + properties) + " [" + channel + "]");
    }
}
