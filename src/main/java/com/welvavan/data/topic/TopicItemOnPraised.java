package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Answer to praising a topic (TopicModule.praiseTopic).
 */
public class TopicItemOnPraised extends BaseInfo {
}
