package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Answer to signing in to a board (TopicModule.requestUserSignIn).
 */
public class UserSignIn extends BaseInfo {
}
