package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * The emulator categories. The last reply is kept in the category preferences.
 */
public class EmulatorCategoryInfo extends SimpleBaseInfo {
}
