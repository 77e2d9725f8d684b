package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * The latest tools.
 */
public class LatestToolListInfo extends SimpleBaseInfo {
}
