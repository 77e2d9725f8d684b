/*
 * Holds the categories of space styles in a list that starts empty rather than null.
 */
package com.welvavan.module.profile;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of space styles.
 */
public class SpaceCategoryList extends SimpleBaseInfo {
    public List<SpaceCategory> list = new ArrayList<>();
}
