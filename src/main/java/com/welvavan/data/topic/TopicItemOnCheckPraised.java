package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Whether the user has praised a topic (TopicModule.checkTopicPraised).
 */
public class TopicItemOnCheckPraised extends BaseInfo {
    /**
     * 1 when the user has praised the topic.
     */
    public int isPraised;

    public boolean isPraised() {
        return isPraised == 1;
    }
}
