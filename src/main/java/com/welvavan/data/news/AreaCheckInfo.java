package com.welvavan.data.news;

import com.welvavan.module.BaseInfo;

/**
 * The area setting for the resource page; the flag decides which tabs and rows it shows.
 */
public class AreaCheckInfo extends BaseInfo {
    public int flag;

    public int getFlag() {
        return flag;
    }
}
