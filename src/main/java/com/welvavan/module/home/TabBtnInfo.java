package com.welvavan.module.home;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of the home tab row, in display order.
 */
public class TabBtnInfo extends SimpleBaseInfo {
    public List<TabBtnItem> btnlist = new ArrayList<>();
}
