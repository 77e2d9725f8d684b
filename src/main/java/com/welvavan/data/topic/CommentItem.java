package com.welvavan.data.topic;

import com.welvavan.data.UserBaseInfo;

/**
 * A comment under a topic.
 */
public class CommentItem {
    public long commentID;
    public long postID;
    public String text;
    /**
     * Milliseconds since the epoch.
     */
    public long createTime;
    public UserBaseInfo user;
}
