package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

import java.util.List;

/**
 * The emulator categories. The last reply is kept in the category preferences.
 */
public class EmulatorCategoryInfo extends SimpleBaseInfo {
    /** The emulator categories (GBA, PSP …), each listed by its id. */
    public List<GameFilterConditionInfo.Condition> catelist;
}
