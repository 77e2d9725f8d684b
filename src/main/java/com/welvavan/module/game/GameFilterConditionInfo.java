package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * The conditions offered by the game filter. The last reply is kept in the category preferences.
 */
public class GameFilterConditionInfo extends SimpleBaseInfo {
}
