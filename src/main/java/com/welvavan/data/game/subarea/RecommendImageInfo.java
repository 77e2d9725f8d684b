package com.welvavan.data.game.subarea;

import com.welvavan.module.BaseInfo;

/**
 * A page of recommended images (TopicModule.requestRecommendImageList).
 */
public class RecommendImageInfo extends BaseInfo {
}
