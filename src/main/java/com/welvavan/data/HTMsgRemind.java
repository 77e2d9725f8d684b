package com.welvavan.data;

/**
 * A user's message reminder settings, kept per user as JSON by AppPreferences.setMsgRemind:
 * whether a pushed message shows a notification, and whether it sounds and vibrates. All are on
 * until the user turns them off.
 */
public class HTMsgRemind {
    public boolean notification = true;
    public boolean sound = true;
    public boolean vibration = true;
}
