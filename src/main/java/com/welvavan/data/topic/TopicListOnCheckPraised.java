package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Which topics of a list the user has praised (TopicModule.checkTopicListPraised).
 */
public class TopicListOnCheckPraised extends BaseInfo {
}
