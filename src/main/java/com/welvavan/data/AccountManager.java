package com.welvavan.data;

import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.pref.Preferences;
import com.welvavan.utils.AppPreferences;

/**
 * Holds the logged-in session. The session is stored as JSON in the preferences, under the key
 * that AppPreferences.getSession reads, and is read back on first use, so a login survives a
 * restart until logout.
 */
public class AccountManager {

    /**
     * The preference key AppPreferences.getSession and clearSession use.
     */
    private static final String SESSION_KEY = "session";

    private static AccountManager instance;

    private SessionInfo session;

    private boolean loaded = false;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountManager() {
    }

    /**
     * Reads the stored session again. A stored session without a key or a user is dropped.
     */
    public synchronized void checkAccount() {
        session = AppPreferences.getInstance().getSession();
        loaded = true;
        if (session != null && !isComplete(session)) {
            session = null;
            AppPreferences.getInstance().clearSession();
        }
    }

    /**
     * Stores a new session, replacing any earlier one.
     */
    public synchronized void login(SessionInfo info) {
        session = info;
        loaded = true;
        Preferences.getInstance().putString(SESSION_KEY, JsonParser.toJson(info));
    }

    /**
     * Forgets the session in memory and in the preferences.
     */
    public synchronized void logout() {
        session = null;
        loaded = true;
        AppPreferences.getInstance().clearSession();
    }

    public synchronized boolean isLogin() {
        return isComplete(current());
    }

    /**
     * 0 when no one is logged in.
     */
    public synchronized int getLevel() {
        SessionInfo s = current();
        return isComplete(s) ? s.user.level : 0;
    }

    public synchronized long getUserid() {
        SessionInfo s = current();
        return isComplete(s) ? s.user.userID : 0;
    }

    /**
     * The session key, or null when no one is logged in.
     */
    public synchronized String getToken() {
        SessionInfo s = current();
        return isComplete(s) ? s.key : null;
    }

    /**
     * The logged-in user's nick, or null when no one is logged in.
     */
    public synchronized String getNick() {
        SessionInfo s = current();
        return isComplete(s) ? s.user.nick : null;
    }

    /**
     * The logged-in user's avatar address, or null when no one is logged in.
     */
    public synchronized String getAvatar() {
        SessionInfo s = current();
        return isComplete(s) ? s.user.avatar : null;
    }

    /**
     * The logged-in user, or null when no one is logged in.
     */
    public synchronized LoginUserInfo getLoginUserInfo() {
        SessionInfo s = current();
        return isComplete(s) ? s.user : null;
    }

    private SessionInfo current() {
        if (!loaded) {
            checkAccount();
        }
        return session;
    }

    private static boolean isComplete(SessionInfo s) {
        return s != null && !CollectionUtils.isEmpty(s.key) && s.user != null;
    }
}
