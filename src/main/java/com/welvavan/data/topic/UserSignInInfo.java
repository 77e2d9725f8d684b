package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * The user's sign-in record (TopicModule.requestUserSignInInfo).
 */
public class UserSignInInfo extends BaseInfo {
}
