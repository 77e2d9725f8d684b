/*
 * Sends three requests about forum actions and reports their results through EventNotifyCenter
 * under ModuleEvents: the recommended action as event 1546, a page of actions as event 1545, and a
 * click record, which posts nothing. Each method builds an HttpRequest, wraps it in a data source
 * and subscribes a callback on the ExecutorProvider executor, so results arrive later, and the
 * calls can be made in any order.
 */
package com.welvavan.module.action;

import com.welvavan.data.action.ActionListInfo;
import com.welvavan.data.action.ActionRecommendInfo;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.StringDataSource;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;

/**
 * Requests about the forum's actions (events and campaigns).
 */
public class ActionManager {
    private static final String TAG = "ActionManager";

    /**
     * Created on the first getInstance call rather than at class load; that method is
     * synchronized, so two threads calling it at once still get the same instance.
     */
    private static ActionManager instance;

    public static synchronized ActionManager getInstance() {
        if (instance == null)
            instance = new ActionManager();
        return instance;
    }

    /**
     * The recommended action. Event 1546 carries (success, info).
     */
    public void requestRecommend() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.ActivityRecommendUrl).build();
        HttpDataSource<ActionRecommendInfo> dataSource = HttpDataSourceFactory.createDataSource(request, ActionRecommendInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ActionRecommendInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ActionRecommendInfo> dataSource) {
                ActionRecommendInfo resp = dataSource.getResult();
                // A reply that arrives but is null or whose isSucc is false counts as failure, yet
                // the reply itself is still posted, so listeners can read its code and msg.
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1546, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<ActionRecommendInfo> dataSource) {
                Logger.e(TAG, "requestRecommend fail, " + dataSource.getFailureCause());
                // A network failure posts the same event with false and a null info, so listeners
                // must check the flag before using the info.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1546, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * One page of actions. Event 1545 carries (tag, success, info); tag is echoed so the caller can
     * tell its own request.
     */
    public void requestActionList(final int tag, int start, int count) {
        // start and count are added with addQueryParam, unlike the other request values here,
        // which go through addParameterValue.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.ActivityListUrl)
                .addQueryParam("start", String.valueOf(start))
                .addQueryParam("count", String.valueOf(count))
                .build();
        HttpDataSource<ActionListInfo> dataSource = HttpDataSourceFactory.createDataSource(request, ActionListInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ActionListInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ActionListInfo> dataSource) {
                ActionListInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // tag comes first in the event, ahead of success and info, on both success and
                // failure, so several screens waiting on event 1545 can each ignore replies that
                // carry another tag.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1545, tag, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<ActionListInfo> dataSource) {
                Logger.e(TAG, "requestActionList fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1545, tag, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Records a click on an action; type says where it was clicked. Posts no event.
     */
    public void recordActionClick(String type, long actionId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.ActivityRecordClickUrl)
                .addParameterValue("type", type)
                .addParameterValue("activity_id", String.valueOf(actionId))
                .build();
        // A string data source hands back the raw reply without parsing it into a reply class, and
        // the empty onSuccess ignores it; only a failure leaves a trace, in the log.
        StringDataSource dataSource = HttpDataSourceFactory.createStringDataSource(request);
        dataSource.subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                Logger.e(TAG, "recordActionClick fail, " + dataSource.getFailureCause());
            }
        }, ExecutorProvider.getExecutor());
    }
}
