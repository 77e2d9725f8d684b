package com.welvavan.module.profile;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of users found by nick. start is where the next page begins and more is non-zero while
 * pages remain.
 */
public class UserSearchInfo extends SimpleBaseInfo {
    public int start;
    public int more;
    public List<SearchUser> users = new ArrayList<>();

    /**
     * A found user, with whether the signed-in user follows them.
     */
    public static class SearchUser extends UserBaseInfo {
        public boolean isFollow;
    }
}
