package com.welvavan.data.game.subarea;

import com.welvavan.module.BaseInfo;

/**
 * A page of recommended topics (TopicModule.requestRecommendTopicListInfo and
 * requestRecommendTopicList).
 */
public class RecommendTopicInfo extends BaseInfo {
}
