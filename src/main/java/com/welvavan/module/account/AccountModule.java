package com.welvavan.module.account;

import com.welvavan.data.AccountManager;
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
 * Account requests: checking that the stored login is still valid.
 */
public class AccountModule {
    private static final String TAG = "AccountModule";

    private static AccountModule instance;

    public static synchronized AccountModule getInstance() {
        if (instance == null)
            instance = new AccountModule();
        return instance;
    }

    /**
     * Asks the server whether token still signs in userId. Event 779 carries (valid, reply, userId,
     * the server's message); a reply with valid false means the login has expired. A network
     * failure carries a null reply.
     */
    public void loginWithToken(String token, final long userId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AccountTokenCheckUrl)
                .addParameterValue("token", token)
                .addParameterValue("user_id", String.valueOf(userId))
                .build();
        HttpDataSource<SimpleBaseInfo> dataSource = HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<SimpleBaseInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                SimpleBaseInfo resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 779, result, resp, userId,
                        resp == null ? null : resp.msg);
            }

            @Override
            protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                Logger.e(TAG, "loginWithToken fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 779, false, null, userId, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Checks the stored login again with the server. Does nothing when nobody is signed in.
     */
    public void refresh() {
        if (AccountManager.getInstance().isLogin()) {
            loginWithToken(AccountManager.getInstance().getToken(), AccountManager.getInstance().getUserid());
        }
    }
}
