package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * A token for uploading files (TopicModule.requestQiniuUploadToken).
 */
public class QiniuUploadToken extends BaseInfo {
    /** Sent with each file to the upload host. */
    public String token;
}
