package com.welvavan.module.topic;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.topic.CommentItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseInfo;

import java.util.List;

/**
 * Reply to the topic detail request: the topic with its author, and one page of its comments.
 */
public class TopicDetailInfo extends BaseInfo {
    public TopicItem post;
    /**
     * The topic's author.
     */
    public UserBaseInfo user;
    public List<CommentItem> comments;
    /**
     * The page of comments this reply holds, from 1, and the number of pages.
     */
    public int currPageNo;
    public int totalPage;
    public long praiseCount;
    /**
     * 1 when the logged-in user has the topic among their favourites.
     */
    public int isFavorite;
}
