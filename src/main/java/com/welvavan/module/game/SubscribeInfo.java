package com.welvavan.module.game;

/**
 * A game open for reservation (预约): bookStatus is 1 once the user has reserved it, 0 before.
 */
public class SubscribeInfo {
    public long appId;
    public String title;
    public String appLogo;
    public String categoryName;
    /** When the game comes out, as the server words it. */
    public String publishDate;
    public int bookStatus;
}
