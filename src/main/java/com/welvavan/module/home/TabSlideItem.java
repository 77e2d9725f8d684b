package com.welvavan.module.home;

import com.welvavan.widget.banner.BannerItem;

/**
 * One slide of the home banner. imgurl is the picture; opentype says what a tap opens (category,
 * game, topic, resource, zone …) and openid is the id of that target.
 */
public class TabSlideItem extends BannerItem {
    public String imgurl;
    public String title;
    public int opentype;
    public long openid;
}
