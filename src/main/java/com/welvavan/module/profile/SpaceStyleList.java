package com.welvavan.module.profile;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;

/**
 * The space styles of a category, and the id of the style the signed-in user has applied.
 */
public class SpaceStyleList extends SimpleBaseInfo {
    public ArrayList<ProfileSpaceStyle> list = new ArrayList<>();
    public int spaceId;
}
