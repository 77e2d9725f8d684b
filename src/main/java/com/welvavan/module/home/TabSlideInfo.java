/*
 * Holds the banner slides; getSlidelist returns the field's own list, so a caller that changes it
 * changes this object.
 */
package com.welvavan.module.home;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The slides of the home banner.
 */
public class TabSlideInfo extends SimpleBaseInfo {
    public List<TabSlideItem> slidelist = new ArrayList<>();

    public List<TabSlideItem> getSlidelist() {
        return slidelist;
    }
}
