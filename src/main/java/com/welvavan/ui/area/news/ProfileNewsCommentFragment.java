/*
 * Fetches the first page of a user's news comments and hands their texts to the comment page the
 * base class shows. newInstance packs the user id through args. load builds a request for the
 * userId field with start 0 and count 20 and subscribes on MAIN. A missing result, an unsuccessful
 * one or a failed request leads to the load-failed view; otherwise each item is reduced to its
 * text and passed to show.
 */
package com.welvavan.ui.area.news;

import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.module.news.NewsCommentResult;
import com.welvavan.ui.profile.CommentPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's comments on news.
 */
public class ProfileNewsCommentFragment extends CommentPageFragment {

    public static ProfileNewsCommentFragment newInstance(long userId) {
        ProfileNewsCommentFragment fragment = new ProfileNewsCommentFragment();
        fragment.setArguments(args(userId));
        return fragment;
    }

    @Override
    protected void load() {
        // The offset is fixed at 0, so only the first 20 comments are ever requested.
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance()
                .setPath(ServerUrls.NewsCommentCreateListUrl)
                .addQueryParam("user_id", String.valueOf(userId))
                .addQueryParam("start", "0")
                .addQueryParam("count", "20")
                .build(), NewsCommentResult.class).subscribe(new DataSourceSubscriber<NewsCommentResult>() {
            @Override
            protected void onSuccess(DataSourceResult<NewsCommentResult> dataSource) {
                NewsCommentResult result = dataSource.getResult();
                // A null result or one whose isSucc is false is handled like onFailure, so show is
                // reached only with a successful result.
                if (result == null || !result.isSucc()) {
                    showLoadFailed();
                    return;
                }
                // The texts keep the order of result.list.
                List<String> texts = new ArrayList<>();
                for (NewsCommentItem item : result.list) {
                    texts.add(item.text);
                }
                show(texts);
            }

            @Override
            protected void onFailure(DataSourceResult<NewsCommentResult> dataSource) {
                showLoadFailed();
            }
        }, MAIN);
    }
}
