package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

import java.util.List;

/**
 * One page of the apps open for booking. appLists is null when the reply carries no list.
 */
public class ResourceSubscribeList extends SimpleBaseInfo {
    public List<SubscribeInfo> appLists;
    /** Non-zero while later pages remain. */
    public int more;
}
