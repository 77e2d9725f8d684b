package com.welvavan.module.feedback;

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
import com.welvavan.module.SimpleBaseInfo;

/**
 * Requests that send the user's word to the site's staff: the account appeal.
 */
public class FeedbackManager {
    private static final String TAG = "FeedbackManager";

    private static FeedbackManager instance;

    public static synchronized FeedbackManager getInstance() {
        if (instance == null)
            instance = new FeedbackManager();
        return instance;
    }

    /**
     * Sends an account appeal: who the user is (nick, job, city), what went wrong (cause, the time
     * range as yyyy-MM-dd or empty) and why the account should be restored (reason). Event 1797
     * carries (success, reply); a network failure carries a null reply.
     */
    public void submitAppeal(String nick, String job, String city, String cause, String startTime,
                             String endTime, String reason) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserAppealUrl)
                .addParameterValue("nick", nick)
                .addParameterValue("job", job)
                .addParameterValue("city", city)
                .addParameterValue("cause", cause)
                .addParameterValue("start_time", startTime)
                .addParameterValue("end_time", endTime)
                .addParameterValue("reason", reason)
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1797, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "submitAppeal fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1797, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }
}
