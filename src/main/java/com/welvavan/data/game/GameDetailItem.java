/*
 * Plain holder of a game's id, title, description, logo and share link. Each getter returns its
 * public field unchanged, with no checks or defaults.
 */
package com.welvavan.data.game;

/**
 * A game as its detail page shows and shares it.
 */
public class GameDetailItem {
    public long appid;
    public String apptitle;
    public String appdesc;
    public String applogo;
    public String shareurl;

    public long getAppID() {
        return appid;
    }

    public String getAppTitle() {
        return apptitle;
    }

    public String getAppDesc() {
        return appdesc;
    }

    public String getAppLogo() {
        return applogo;
    }

    public String getShareUrl() {
        return shareurl;
    }
}
