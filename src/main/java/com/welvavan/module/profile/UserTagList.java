package com.welvavan.module.profile;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags a user may give themselves.
 */
public class UserTagList extends SimpleBaseInfo {
    public List<UserTagItem> list = new ArrayList<>();
}
