package com.welvavan.data.theme;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the theme centre: the themes, where the next page starts, whether there is one
 * (more > 0), and the ids of the themes the user owns.
 */
public class ThemeListInfo extends SimpleBaseInfo {
    public int start;
    public int more;
    public ArrayList<ThemeStyle> list;
    public List<Integer> obtainedIds;
}
