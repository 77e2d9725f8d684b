package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * Answer to signing in to a board (TopicModule.requestUserSignIn).
 */
public class UserSignIn extends BaseInfo {
    public int continueDays;
    public boolean isFirstSignToday;
    public int experienceVal;

    public boolean isFirstSignToday() {
        return isFirstSignToday;
    }
}
