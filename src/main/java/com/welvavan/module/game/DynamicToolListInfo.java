package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * The tools of one tool set.
 */
public class DynamicToolListInfo extends SimpleBaseInfo {
}
