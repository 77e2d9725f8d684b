package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * One page of the recommended tool wall.
 */
public class RecommendToolListInfo extends SimpleBaseInfo {
}
