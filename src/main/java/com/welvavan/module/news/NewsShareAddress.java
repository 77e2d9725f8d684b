package com.welvavan.module.news;

import com.welvavan.module.SimpleBaseInfo;

/**
 * The base address that shared news links point to.
 */
public class NewsShareAddress extends SimpleBaseInfo {
    public String address;
}
