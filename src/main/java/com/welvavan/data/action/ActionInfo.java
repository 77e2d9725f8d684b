package com.welvavan.data.action;

/**
 * One forum action (event).
 */
public class ActionInfo {
    public long id;
    public String title;
    /**
     * The cover picture of the action list.
     */
    public String picture_url;
    /**
     * Voice of the topic a TOPIC action opens; not empty for a video topic.
     */
    public String voice;
    /**
     * One of Constants.ActionType; it decides what jump_mode holds.
     */
    public int type;
    /**
     * The id or address the action opens.
     */
    public String jump_mode;
    public long startTime;
    /**
     * 1 while the action runs.
     */
    public int activityStatus;
}
