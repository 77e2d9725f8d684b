package com.welvavan.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.welvavan.framework.ApplicationHolder;

/**
 * Registers the app's receivers and sends the app's broadcasts. All of them stay inside the app
 * and go through LocalBroadcastManager, so receivers run on the main thread after the send.
 * Each register method ties its receiver to one action; the send methods say which receivers
 * they reach.
 */
public class BroadcastRegistry {

    private static final String PREFIX = "com.welvavan.action.";

    /**
     * Extras "cloud_user_id" (String) and "model" (int, the push way).
     */
    private static final String ACTION_BIND_DEVICE = PREFIX + "BIND_DEVICE";
    private static final String ACTION_CHECK_PUSH = PREFIX + "CHECK_PUSH";
    /**
     * Extras "id" (long, the user) and "content" (String, the text to show).
     */
    private static final String ACTION_KICK_USER = PREFIX + "KICK_USER";
    private static final String ACTION_LOGOUT = PREFIX + "LOGOUT";
    /**
     * The unread message counts changed.
     */
    private static final String ACTION_MSG_TIP = PREFIX + "MSG_TIP";
    /**
     * The unread message badges are to be hidden.
     */
    private static final String ACTION_CLEAR_MSG = PREFIX + "CLEAR_MSG";
    /**
     * The forum's following count badge is to be cleared.
     */
    private static final String ACTION_CLEAR_TIP = PREFIX + "CLEAR_TIP";
    private static final String ACTION_BBS_COUNT = PREFIX + "BBS_COUNT";
    /**
     * Extras "count" (long) and "cate" (long, the board).
     */
    private static final String ACTION_CATEGORY_COUNT = PREFIX + "CATEGORY_COUNT";
    private static final String ACTION_RELOAD_BBS = PREFIX + "RELOAD_BBS";
    private static final String ACTION_AUTO_REFRESH_BBS = PREFIX + "AUTO_REFRESH_BBS";
    private static final String ACTION_REFRESHING_BBS = PREFIX + "REFRESHING_BBS";
    /**
     * Extra "tabIdx" (int, the home tab to show).
     */
    private static final String ACTION_HOME_IDX = PREFIX + "HOME_IDX";
    private static final String ACTION_PROFILE = PREFIX + "PROFILE";
    private static final String ACTION_THEME_RESET = PREFIX + "THEME_RESET";
    private static final String ACTION_UPGRADE_COUNT = PREFIX + "UPGRADE_COUNT";
    private static final String ACTION_SIGN_IN_RESET = PREFIX + "SIGN_IN_RESET";

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(ApplicationHolder.getInstance().getAppContext());
    }

    private static void register(BroadcastReceiver receiver, String action) {
        manager().registerReceiver(receiver, new IntentFilter(action));
    }

    private static void send(Intent intent) {
        manager().sendBroadcast(intent);
    }

    /**
     * Unregisters a receiver from every action it was registered for. A receiver that is not
     * registered is ignored.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void registerBindReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_BIND_DEVICE);
    }

    public static void registerCheckReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_CHECK_PUSH);
    }

    public static void registerKickUserReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_KICK_USER);
    }

    public static void registerLogoutReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_LOGOUT);
    }

    public static void registerMsgTipReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_MSG_TIP);
    }

    /**
     * Same as {@link #registerMsgTipReceiver}.
     */
    public static void registerReceiver(BroadcastReceiver receiver) {
        registerMsgTipReceiver(receiver);
    }

    public static void registerClearMsgReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_CLEAR_MSG);
    }

    /**
     * Same as {@link #registerClearMsgReceiver}.
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver) {
        registerClearMsgReceiver(receiver);
    }

    public static void registerClearTipReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_CLEAR_TIP);
    }

    public static void registerBbsCountReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_BBS_COUNT);
    }

    public static void registerCategoryCountReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_CATEGORY_COUNT);
    }

    public static void registerReloadReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_RELOAD_BBS);
    }

    public static void registerAutoRefreshReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_AUTO_REFRESH_BBS);
    }

    public static void registerRefreshingReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_REFRESHING_BBS);
    }

    public static void registerHomeIdxReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_HOME_IDX);
    }

    public static void registerProfileReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_PROFILE);
    }

    /**
     * The signed-in user's profile was saved: its screens load it again.
     */
    public static void notifyProfileUpdated() {
        send(new Intent(ACTION_PROFILE));
    }

    /**
     * A new day began: the boards' "signed" marks are to be cleared.
     */
    public static void registerSignInResetReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_SIGN_IN_RESET);
    }

    public static void registerThemeResetReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_THEME_RESET);
    }

    public static void registerUpgradeCountReceiver(BroadcastReceiver receiver) {
        register(receiver, ACTION_UPGRADE_COUNT);
    }

    /**
     * Tells the kick-user receivers that the login of user id has expired, with content to show.
     */
    public static void notifyLoginExpire(long id, String content) {
        Intent intent = new Intent(ACTION_KICK_USER);
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        send(intent);
    }

    /**
     * Reaches the check-push receivers, which re-check the push binding.
     */
    public static void checkPush() {
        send(new Intent(ACTION_CHECK_PUSH));
    }

    /**
     * Gives the bind-device receivers the cloud id that push client model registered.
     */
    public static void bindDevice(String cloudUserId, int model) {
        Intent intent = new Intent(ACTION_BIND_DEVICE);
        intent.putExtra("cloud_user_id", cloudUserId);
        intent.putExtra("model", model);
        send(intent);
    }

    /**
     * Reaches the logout receivers, which drop what they show of the user.
     */
    public static void clearUserInfo() {
        send(new Intent(ACTION_LOGOUT));
    }

    /**
     * Reaches the clear-message and clear-tip receivers, which hide their count badges.
     */
    public static void clearCache() {
        send(new Intent(ACTION_CLEAR_MSG));
        send(new Intent(ACTION_CLEAR_TIP));
    }

    /**
     * Reaches the message-tip receivers, which show the current unread counts.
     */
    public static void refreshMsgCount() {
        send(new Intent(ACTION_MSG_TIP));
    }

    /**
     * Gives the category-count receivers the following count of board cate.
     */
    public static void updateBbsCount(long count, long cate) {
        Intent intent = new Intent(ACTION_CATEGORY_COUNT);
        intent.putExtra("count", count);
        intent.putExtra("cate", cate);
        send(intent);
    }

    /**
     * Reaches the auto-refresh receivers, which refresh the forum list.
     */
    public static void refreshBbs() {
        send(new Intent(ACTION_AUTO_REFRESH_BBS));
    }
}
