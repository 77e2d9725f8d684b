package com.welvavan.data.theme;

import java.util.List;

/**
 * A dress-up theme. Id 0 is the default theme.
 */
public class HlxTheme {
    public int id;
    /**
     * One entry per bottom tab, in tab order; the last one is the root-run button.
     */
    public List<TabTheme> tabList;
}
