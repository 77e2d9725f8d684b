package com.welvavan.module.profile;

/**
 * A tag a user gave themselves, shown under the profile.
 */
public class UserTagItem {
    public long id;
    public String title;
}
