package com.welvavan.widget.banner;

/**
 * One banner picture. Items shown by a {@link BannerGallery} extend this and put their picture
 * address in url.
 */
public class BannerItem {
    public String url;
}
