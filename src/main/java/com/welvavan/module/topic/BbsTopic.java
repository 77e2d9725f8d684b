package com.welvavan.module.topic;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of forum topics. start is the server's opaque cursor for the next page (sent back as
 * is) and more is non-zero while pages remain.
 */
public class BbsTopic extends SimpleBaseInfo {
    public String start;
    public int more;
    public List<TopicItem> posts = new ArrayList<>();
}
