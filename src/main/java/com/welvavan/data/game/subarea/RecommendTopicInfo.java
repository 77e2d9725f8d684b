package com.welvavan.data.game.subarea;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;

/**
 * A page of recommended topics (TopicModule.requestRecommendTopicListInfo and
 * requestRecommendTopicList): start is the cursor of the next page, more is 1 while pages follow.
 */
public class RecommendTopicInfo extends BaseInfo {

    public ArrayList<TopicItem> posts = new ArrayList<TopicItem>();

    public String start;

    public int more;
}
