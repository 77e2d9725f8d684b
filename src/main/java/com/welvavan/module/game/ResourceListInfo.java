package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * One page of a resource category list.
 */
public class ResourceListInfo extends SimpleBaseInfo {
}
