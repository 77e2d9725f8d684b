package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Whether the user has praised a topic (TopicModule.checkTopicPraised).
 */
public class TopicItemOnCheckPraised extends BaseInfo {
}
