package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * The server's limits for topic videos (TopicModule.requestVideoLimitInfo).
 */
public class VideoLimitInfo extends BaseInfo {
    /** Longest recording, in milliseconds. */
    public long length;
    /** Largest file, in bytes, kept without transcoding. */
    public long size;
}
