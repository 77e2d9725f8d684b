package com.welvavan.data;

import com.welvavan.module.BaseInfo;

/**
 * The login session the server hands out: the session key and the user it belongs to.
 * {@link AccountManager} keeps it as JSON under the preference key that AppPreferences.getSession
 * reads, so it survives a restart.
 */
public class SessionInfo extends BaseInfo {
    /**
     * Session key, sent back to the server as the login token.
     */
    public String key;
    public LoginUserInfo user;
}
