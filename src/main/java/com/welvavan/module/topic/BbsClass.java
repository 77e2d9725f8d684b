package com.welvavan.module.topic;

import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum boards shown on the forum tab, with the topic pinned above them (postInfo, absent when
 * none is pinned).
 */
public class BbsClass extends SimpleBaseInfo {
    public List<TopicCategory> categories = new ArrayList<>();
    public TopicItem postInfo;
}
