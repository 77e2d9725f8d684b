package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * A topic under audit (TopicModule.requestTopicAuditInfo).
 */
public class TopicItemOnAudit extends BaseInfo {
}
