package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Answer to a make-up sign-in (TopicModule.requestSupplementSignIn).
 */
public class UserSupplementSignIn extends BaseInfo {
    /** The streak after the make-up sign-in. */
    public int continueDays;
}
