package com.welvavan.module.home;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;
import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the news home: the games advertised above the list and the news items. start is the
 * offset of the next page and more is non-zero while pages remain.
 */
public class NewsGameInfo extends BaseMoreInfo {
    public List<GameInfo> adverts = new ArrayList<>();
    public List<News> list = new ArrayList<>();
}
