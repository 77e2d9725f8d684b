package com.welvavan.module.topic;

import com.welvavan.module.BaseInfo;

/**
 * Reply to the topic detail request.
 */
public class TopicDetailInfo extends BaseInfo {
}
