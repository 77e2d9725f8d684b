package com.welvavan.data;

/**
 * A user's message reminder settings, kept per user as JSON by AppPreferences.setMsgRemind.
 */
public class HTMsgRemind {
}
