/*
 * Follows or unfollows a board by calling one of two URLs with the board id; only the reply's base
 * status, code and message are read.
 */
package com.welvavan.http.bbs.category;

import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;

/**
 * Follows (subscribed true) or unfollows a board.
 */
public class SubscribeTask extends BoardTask<SimpleBaseInfo> {
    private long catId;
    private boolean subscribed;

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    protected HttpRequest buildRequest() {
        // subscribed defaults to false, so a task that never calls setSubscribed unfollows.
        String url = subscribed ? ServerUrls.CategorySubscribeUrl : ServerUrls.CategoryUnsubscribeUrl;
        return HttpRequestFactory.getInstance().newBuilder(url)
                .addParam("cat_id", String.valueOf(catId)).build();
    }

    @Override
    protected Class<SimpleBaseInfo> replyClass() {
        return SimpleBaseInfo.class;
    }
}
