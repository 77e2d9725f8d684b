package com.welvavan.module.news;

import com.welvavan.module.SimpleBaseInfo;

/**
 * Whether the good-games section of the discovery page is switched on: isopen is 1 when it is.
 */
public class CheckGoodGame extends SimpleBaseInfo {
    public int isopen;
}
