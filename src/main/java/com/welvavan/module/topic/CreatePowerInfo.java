package com.welvavan.module.topic;

import com.welvavan.module.SimpleBaseInfo;

import java.util.Map;

/**
 * The reply to a posting-permission check, and also the per-user record kept in AppPreferences.
 * From the server: ispower is 1 when posting is allowed, title and message explain a refusal,
 * isvideo, isRich and isApp (1 or 0) say which kinds of topic may be posted, and videosourl and
 * videosomd5 locate the video library. Kept only in the record: commentCats, the boards where
 * commenting was allowed during the hour commentHours, and the last refusal tips for topics and
 * comments.
 */
public class CreatePowerInfo extends SimpleBaseInfo {
    public int ispower;
    public String title;
    public String message;
    public int isvideo;
    public int isRich;
    public int isApp;
    public String videosourl;
    public String videosomd5;

    public Map<Long, Integer> commentCats;
    public String commentHours;
    public String topicTipTitle;
    public String topicTipMsg;
    public String commentTipTitle;
    public String commentTipMsg;
}
