package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * The server's limits for topic videos (TopicModule.requestVideoLimitInfo).
 */
public class VideoLimitInfo extends BaseInfo {
}
