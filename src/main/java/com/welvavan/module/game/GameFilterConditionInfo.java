package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

import java.util.List;

/**
 * The conditions offered by the game filter. The last reply is kept in the category preferences.
 */
public class GameFilterConditionInfo extends SimpleBaseInfo {
    /** The categories, tags and orders to filter the game list by, each sent as its id. */
    public List<Condition> catelist;
    public List<Condition> taglist;
    public List<Condition> orderlist;

    public static class Condition {
        public int id;
        public String name;
    }
}
