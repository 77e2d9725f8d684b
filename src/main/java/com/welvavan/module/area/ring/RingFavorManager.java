/*
 * Sends ring requests whose replies go unused. setFavorite and recordPlay each pass a url and the
 * ring id to send, which puts the id in the ring_id query parameter and subscribes on the shared
 * executor. Only failures are logged, and nothing is reported back to callers, so a screen has to
 * keep its own favourite state.
 */
package com.welvavan.module.area.ring;

import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;

/**
 * Sends the user's ring favourites and ring plays to the server.
 */
public class RingFavorManager {

    private static final String TAG = "RingFavorManager";

    private static RingFavorManager instance;

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once cannot
     * create two.
     */
    public static synchronized RingFavorManager getInstance() {
        if (instance == null) {
            instance = new RingFavorManager();
        }
        return instance;
    }

    /**
     * Adds the ring to the signed-in user's favourites, or with favor false removes it.
     */
    public void setFavorite(boolean favor, int ringId) {
        // favor chooses between the add url and the delete url; both requests have the same shape.
        send(favor ? ServerUrls.RingFavoriteAddUrl : ServerUrls.RingFavoriteDelUrl, ringId);
    }

    /**
     * Counts one play of the ring.
     */
    public void recordPlay(int ringId) {
        send(ServerUrls.RingCountUrl, ringId);
    }

    private void send(final String url, int ringId) {
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance().setPath(url)
                .addQueryParam("ring_id", String.valueOf(ringId)).build(), SimpleBaseInfo.class)
                .subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
                    // The reply body is parsed into a SimpleBaseInfo but not read.
                    @Override
                    protected void onSuccess(DataSourceResult<SimpleBaseInfo> result) {
                    }

                    @Override
                    protected void onFailure(DataSourceResult<SimpleBaseInfo> result) {
                        // The url in the message tells which of the three calls failed.
                        Logger.e(TAG, "failed " + url + " " + result.getFailureCause());
                    }
                }, ExecutorProvider.getExecutor());
    }
}
