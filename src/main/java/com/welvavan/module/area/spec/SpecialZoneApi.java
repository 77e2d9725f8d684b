/*
 * Fetches special-zone data on the shared executor and reports each result through
 * EventNotifyCenter under ModuleEvents: 519 for a page of the zone's articles, 523 for its tabs,
 * and 520 for a page of a sub-topic's articles. requestSpecialZone and requestArticles always send
 * a non-null info and fall back to a newly built empty one. requestTabs passes its result on
 * unchanged and sends null on failure, so its listener has to check for null.
 */
package com.welvavan.module.area.spec;

import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;

/**
 * Requests about a special zone. A failed request sends an empty info, which reports no success.
 */
public class SpecialZoneApi {
    private static final String TAG = "SpecialZoneApi";

    private static SpecialZoneApi instance;

    /**
     * Creates the one instance on first use; synchronized so that concurrent first calls share the
     * same instance.
     */
    public static synchronized SpecialZoneApi getInstance() {
        if (instance == null)
            instance = new SpecialZoneApi();
        return instance;
    }

    /**
     * A page of the zone's articles with the zone itself. Event 519 carries the SpecialZoneInfoTwo.
     */
    public void requestSpecialZone(int id, int start, int count) {
        // start and count page through the articles; for example, start 0 with count 20 asks for
        // the first twenty, and the reply's start and more then give the next page.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AreaTopicDetailUrl)
                .addQueryParam("id", String.valueOf(id))
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<SpecialZoneInfoTwo> dataSource = HttpDataSourceFactory.createDataSource(request, SpecialZoneInfoTwo.class);
        dataSource.subscribe(new DataSourceSubscriber<SpecialZoneInfoTwo>() {
            @Override
            protected void onSuccess(DataSourceResult<SpecialZoneInfoTwo> dataSource) {
                SpecialZoneInfoTwo resp = dataSource.getResult();
                // A null result becomes an empty SpecialZoneInfoTwo, so listeners of 519 never
                // receive null, and its empty articlelist reads as a page with no articles.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 519, resp != null ? resp : new SpecialZoneInfoTwo());
            }

            @Override
            protected void onFailure(DataSourceResult<SpecialZoneInfoTwo> dataSource) {
                Logger.e(TAG, "requestSpecialZone fail, " + dataSource.getFailureCause());
                // Failure sends the same kind of empty info as a null reply, so the listener can
                // tell them apart only by what the empty info reports.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 519, new SpecialZoneInfoTwo());
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The zone with its sub-topics, one tab each. Event 523 carries the SpecialZoneInfoOne.
     */
    public void requestTabs(int id) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AreaTopicTagUrl)
                .addQueryParam("id", String.valueOf(id))
                .build();
        HttpDataSource<SpecialZoneInfoOne> dataSource = HttpDataSourceFactory.createDataSource(request, SpecialZoneInfoOne.class);
        dataSource.subscribe(new DataSourceSubscriber<SpecialZoneInfoOne>() {
            @Override
            protected void onSuccess(DataSourceResult<SpecialZoneInfoOne> dataSource) {
                // Unlike the other two calls, a null result is passed on as null.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 523, dataSource.getResult());
            }

            @Override
            protected void onFailure(DataSourceResult<SpecialZoneInfoOne> dataSource) {
                Logger.e(TAG, "requestTabs fail, " + dataSource.getFailureCause());
                // The cast makes null a single event argument rather than a null varargs array.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 523, (Object) null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * A page of a sub-topic's articles. Event 520 carries the SpecialZoneInfoThreeItemInfo and the
     * sub-topic's id, so each tab keeps only its own.
     */
    public void requestArticles(final int topicId, int start, int count) {
        // topicId is final so the callbacks can send it back with the result.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AreaTopicArticleUrl)
                .addQueryParam("id", String.valueOf(topicId))
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<SpecialZoneInfoThreeItemInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SpecialZoneInfoThreeItemInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SpecialZoneInfoThreeItemInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SpecialZoneInfoThreeItemInfo> dataSource) {
                SpecialZoneInfoThreeItemInfo resp = dataSource.getResult();
                // topicId follows the info so each tab listening for 520 can keep only its own
                // pages; for example, the tab for sub-topic 7 ignores an event carrying 9.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 520,
                        resp != null ? resp : new SpecialZoneInfoThreeItemInfo(), topicId);
            }

            @Override
            protected void onFailure(DataSourceResult<SpecialZoneInfoThreeItemInfo> dataSource) {
                Logger.e(TAG, "requestArticles fail, " + dataSource.getFailureCause());
                // On failure the id is still sent, so only the tab that made the request receives
                // the empty page.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 520, new SpecialZoneInfoThreeItemInfo(), topicId);
            }
        }, ExecutorProvider.getExecutor());
    }
}
