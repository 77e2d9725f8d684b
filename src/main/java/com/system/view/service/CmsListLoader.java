/*
 * Sends one request for the first PAGE_SIZE entries of a list and keeps the raw response text. The
 * callbacks run on the executor from ExecutorProvider, and only onSuccess writes firstPage. That
 * leaves firstPage null until a success arrives, and a failure does not change it. Subclasses
 * choose the list by overriding url.
 */
package com.system.view.service;

import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.StringDataSource;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.ServerUrls;

/**
 * Fetches the first page of the CMS post list at start-up and keeps the server's answer. A
 * subclass fetches another list by its url().
 */
public class CmsListLoader {
    private static final String TAG = "CmsListLoader";
    private static final int PAGE_SIZE = 20;
    private static CmsListLoader instance;

    /**
     * Volatile because the callback thread writes it while other threads may read it.
     */
    private volatile String firstPage;

    /**
     * Each subclass keeps its own instance field, so this method always makes a plain
     * CmsListLoader.
     */
    public static synchronized CmsListLoader getInstance() {
        if (instance == null) {
            instance = new CmsListLoader();
        }
        return instance;
    }

    public void load() {
        HttpRequest request = com.welvavan.http.HttpRequestFactory.getInstance().setPath(url())
                .addQueryParam("start", "0")
                .addQueryParam("count", String.valueOf(PAGE_SIZE))
                .build();
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> result) {
                firstPage = result.getResult();
            }

            @Override
            protected void onFailure(DataSourceResult<String> result) {
                Logger.e(TAG, "load failed " + result.getFailureCause());
            }
        }, ExecutorProvider.getExecutor());
    }

    protected String url() {
        return ServerUrls.CmsPostListUrl;
    }
}
