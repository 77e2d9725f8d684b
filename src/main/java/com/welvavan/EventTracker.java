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
     * The application context, for subclasses that hand events to outside services.
     */
    protected static Context mContext;
    /**
     * The board the user is in.
     */
    private String categoryId;

    protected EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
    }

    /**
     * Notes the install channel, which every logged event carries from then on.
     */
    public void init(Context context) {
        channel = HTApplication.getChannelId();
        mContext = context.getApplicationContext();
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
     * The event with the key it concerns, such as a search key.
     */
    public void trackEvent(String event, String key) {
        Properties properties = createProperties(event);
        properties.setProperty("key", key);
        trackProperties(properties);
    }

    /**
     * The event with the key it concerns and the game it belongs to (the recommend page's taps).
     */
    public void trackEvent(String event, String key, String gameId) {
        Properties properties = createProperties(event);
        properties.setProperty("key", key);
        properties.setProperty("game_id", gameId);
        trackProperties(properties);
    }

    /**
     * A ring action (event) on the ring with this id and name, from the page tag.
     */
    public void sendRingEvent(int id, String name, String event, String tag) {
        Properties properties = createProperties(event);
        properties.setProperty("id", String.valueOf(id));
        properties.setProperty("name", String.valueOf(name));
        properties.setProperty("tag", tag);
        trackProperties(properties);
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
     * A space style bought with points, by the user.
     */
    public void trackBuySpaceStyle(int styleId, long userId) {
        trackSpace("buy_space_style", styleId, userId);
    }

    /**
     * A space style applied, by the user.
     */
    public void trackApplySpaceStyle(int styleId, long userId) {
        trackSpace("apply_space_style", styleId, userId);
    }

    /**
     * What the user applied to the space (type 2 a space style).
     */
    public void trackApplyType(int type, long userId) {
        trackSpace("apply_space_type", type, userId);
    }

    private void trackSpace(String event, int value, long userId) {
        Properties properties = createProperties(event);
        properties.setProperty("value", String.valueOf(value));
        properties.setProperty("userid", String.valueOf(userId));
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

    /**
     * A successful share, with where it went (a Constants.ShareType value).
     */
    public void reportShare(int shareType) {
        Properties properties = createProperties("share_success");
        properties.setProperty("sharetype", String.valueOf(shareType));
        trackProperties(properties);
    }

    /**
     * A successful share of a news item, with where it went (a Constants.ShareType value).
     */
    public void reportNewsShare(long newsId, int shareType) {
        Properties properties = createProperties("news_share_success");
        properties.setProperty("newsid", String.valueOf(newsId));
        properties.setProperty("sharetype", String.valueOf(shareType));
        trackProperties(properties);
    }

    private synchronized void record(String event, Properties properties) {
        Integer count = counts.get(event);
        counts.put(event, count == null ? 1 : count + 1);
        Log.i(TAG, event + (properties == null ? "" : " " + properties) + " [" + channel + "]");
    }
}
