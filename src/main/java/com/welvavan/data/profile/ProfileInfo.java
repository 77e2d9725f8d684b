package com.welvavan.data.profile;

import com.welvavan.module.BaseInfo;

/**
 * A user's profile with the counts the profile pages show.
 */
public class ProfileInfo extends BaseInfo {
    public long userID;
    public String nick;
    public String avatar;
    public String signature;
    public long followingCount;
    public long followerCount;
    public long favoriteCount;
    public long postCount;
    public long commentCount;
    /**
     * The user's space style, or null when none is chosen.
     */
    public Space space;

    public static class Space {
        /**
         * Id of the background picture.
         */
        public int id;
    }

    public long getUserID() {
        return userID;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public long getFollowerCount() {
        return followerCount;
    }
}
