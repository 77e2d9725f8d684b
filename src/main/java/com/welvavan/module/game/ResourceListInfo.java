package com.welvavan.module.game;

import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;

import java.util.List;

/**
 * One page of a resource category list.
 */
public class ResourceListInfo extends SimpleBaseInfo {
    public List<GameInfo> gameapps;
    /** The offset of the next page; more is non-zero while pages remain. */
    public int start;
    public int more;
}
