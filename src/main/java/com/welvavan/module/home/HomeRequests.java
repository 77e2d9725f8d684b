/*
 * Fetches the virus-warning hint for the resource home and reports it as event 1540 through
 * EventNotifyCenter instead of returning it. The request goes to ServerUrls.HintVirusUrl and the
 * reply is parsed into a HintVirus. Both the success and the failure callback emit the event with
 * the same (boolean, HintVirus) shape, so a listener handles one signature.
 */
package com.welvavan.module.home;

import com.welvavan.data.game.HintVirus;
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
 * Single requests of the resource home that keep no state.
 */
public class HomeRequests {
    private static final String TAG = "HomeRequests";

    /**
     * The virus-warning hint shown on the resource home. Event 1540 carries (success, hint).
     */
    public static void requestHintVirus() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.HintVirusUrl).build();
        HttpDataSource<HintVirus> dataSource = HttpDataSourceFactory.createDataSource(request, HintVirus.class);
        dataSource.subscribe(new DataSourceSubscriber<HintVirus>() {
            @Override
            protected void onSuccess(DataSourceResult<HintVirus> dataSource) {
                HintVirus resp = dataSource.getResult();
                // A reply that parsed to null counts as failure, so isSucc is only called on a
                // real object; the hint is still passed along even when isSucc is false, so
                // listeners must check the flag.
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1540, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<HintVirus> dataSource) {
                Logger.e(TAG, "requestHintVirus fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1540, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }
}
