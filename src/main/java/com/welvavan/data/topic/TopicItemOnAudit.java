package com.welvavan.data.topic;

import com.welvavan.module.topic.TopicDetailInfo;

/**
 * A topic under audit (TopicModule.requestTopicAuditInfo): the topic and its author, as the topic
 * detail answer holds them, without comments.
 */
public class TopicItemOnAudit extends TopicDetailInfo {
}
