package com.welvavan.data.news;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.news.News;

/**
 * Answer to a news detail request.
 */
public class NewsInfo extends BaseInfo {
    public News entity;
}
