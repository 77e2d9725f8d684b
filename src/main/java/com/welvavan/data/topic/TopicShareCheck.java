package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Answer to the topic share check (TopicModule.checkTopicShare).
 */
public class TopicShareCheck extends BaseInfo {
}
