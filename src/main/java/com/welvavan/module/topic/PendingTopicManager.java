package com.welvavan.module.topic;

import com.welvavan.data.topic.TopicItem;

/**
 * The topic that is still being published, if any, and the board it goes to. Lists show it in
 * place until the server has it.
 */
public class PendingTopicManager {
    private static PendingTopicManager instance;

    private TopicItem topicItem;
    private long pendingCatId;

    public static synchronized PendingTopicManager getInstance() {
        if (instance == null) {
            instance = new PendingTopicManager();
        }
        return instance;
    }

    public synchronized boolean hasPendingTopic() {
        return topicItem != null;
    }

    public synchronized long getPendingCatId() {
        return pendingCatId;
    }

    public synchronized TopicItem getTopicItem() {
        return topicItem;
    }

    /** Sets the topic being published and its board; null when publishing has ended. */
    public synchronized void setPendingTopic(TopicItem item, long catId) {
        this.topicItem = item;
        this.pendingCatId = catId;
    }
}
