package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Answer to a make-up sign-in (TopicModule.requestSupplementSignIn).
 */
public class UserSupplementSignIn extends BaseInfo {
}
