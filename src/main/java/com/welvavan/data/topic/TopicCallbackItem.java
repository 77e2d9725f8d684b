package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Answer to creating a topic (TopicModule.requestPostCreate and requestAppPostCreate).
 */
public class TopicCallbackItem extends BaseInfo {
    /** The new topic's id. */
    public long postID;
}
