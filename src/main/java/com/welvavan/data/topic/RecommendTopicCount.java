package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * How many topics a new topic may recommend (TopicModule.requestRecommendTopicCount).
 */
public class RecommendTopicCount extends BaseInfo {
    public int count;
}
