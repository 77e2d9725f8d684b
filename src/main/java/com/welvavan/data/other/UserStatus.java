package com.welvavan.data.other;

import com.welvavan.module.BaseInfo;

/**
 * A user's account state (one of Constants.UserState), with the server's message in msg.
 */
public class UserStatus extends BaseInfo {
    public int state;

    /**
     * State 0 is a normal account; locked, banned or appealing accounts may not post.
     */
    public boolean isAllowPublishTopic() {
        return state == 0;
    }
}
