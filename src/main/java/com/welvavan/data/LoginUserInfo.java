package com.welvavan.data;

/**
 * The logged-in user as the server describes it in the session. Kept as JSON in the preferences
 * (AppPreferences.getLoginUserInfo / setLoginUserInfo) and inside {@link SessionInfo}.
 */
public class LoginUserInfo {
    public long userID;
    public String nick;
    public String avatar;
    public int level;
}
