package com.welvavan.data.action;

/**
 * One forum action (event).
 */
public class ActionInfo {
    public long id;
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
