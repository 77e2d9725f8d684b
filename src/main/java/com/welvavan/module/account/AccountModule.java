package com.welvavan.module.account;

import com.welvavan.data.AccountManager;
import com.welvavan.data.BindRet;
import com.welvavan.data.SessionInfo;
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
 * Account requests: logging in with account and password, authorising another app, checking
 * that the stored login is still valid; binding and verifying QQ.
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

    /**
     * Logs in with account and password; on success AccountManager keeps the session from the
     * reply. Event 616 carries (reply, the server's message); a network failure carries a null
     * reply and a message to show.
     */
    public void login(String account, String password) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AccountLoginUrl)
                .addParameterValue("account", account)
                .addParameterValue("password", password)
                .build();
        requestAuth(request, 616, true);
    }

    /**
     * Asks, for the logged-in user, the openid (reply.uuid) and a temporary key (reply.tmp_key)
     * that another app gets when the user authorises it. Event 617 carries (reply, the server's
     * message); a network failure carries a null reply and a message to show.
     */
    public void authLogin() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.TmpLoginUrl).build();
        requestAuth(request, 617, false);
    }

    private void requestAuth(HttpRequest request, final int event, final boolean keepSession) {
        HttpDataSource<AuthInfo> dataSource = HttpDataSourceFactory.createDataSource(request, AuthInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<AuthInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<AuthInfo> dataSource) {
                AuthInfo resp = dataSource.getResult();
                if (keepSession && resp != null && resp.isSucc()) {
                    SessionInfo session = new SessionInfo();
                    session.key = resp.key;
                    session.user = resp.user;
                    AccountManager.getInstance().login(session);
                }
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, resp, resp == null ? null : resp.msg);
            }

            @Override
            protected void onFailure(DataSourceResult<AuthInfo> dataSource) {
                Logger.e(TAG, "auth request " + event + " fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, null, "网络问题，请重试");
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Binds the QQ with openId to the account signed in with token, with the QQ user info
     * (qinfo, JSON) as QQ answered it. Event 611 carries (success, reply, the server's message);
     * a network failure carries a null reply.
     */
    public void bindQq(String token, String openId, String qinfo) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AccountBindQqUrl)
                .addParameterValue("token", token)
                .addParameterValue("openid", openId)
                .addParameterValue("qinfo", qinfo)
                .build();
        requestBind(request, 611);
    }

    /**
     * Checks that the QQ with openId, signed in with qqToken, is the one bound to the account
     * signed in with token. Event 612 carries (success, reply, the server's message); a network
     * failure carries a null reply.
     */
    public void verifyQq(String token, String openId, String qqToken, String qinfo) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.OpenidCheckUrl)
                .addParameterValue("token", token)
                .addParameterValue("openid", openId)
                .addParameterValue("qq_token", qqToken)
                .addParameterValue("qinfo", qinfo)
                .build();
        requestBind(request, 612);
    }

    /**
     * The signed-in account's QQ verification state as the server keeps it (reply.checkstatus and
     * reply.bind). Event 613 carries (success, reply, the server's message); a network failure
     * carries a null reply.
     */
    public void requestCheckStatus() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AccountCheckStatusUrl).build();
        requestBind(request, 613);
    }

    /**
     * Ends the signed-in session on the server; call it while the session is still kept, so the
     * request carries its key.
     */
    public void logout() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.AccountLogoutUrl).build();
        HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class).subscribe(
                new DataSourceSubscriber<SimpleBaseInfo>() {
                    @Override
                    protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                    }

                    @Override
                    protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                        Logger.e(TAG, "logout fail, " + dataSource.getFailureCause());
                    }
                }, ExecutorProvider.getExecutor());
    }

    /**
     * The signed-in user's notification settings. Event 641 carries (success, reply); a network
     * failure carries a null reply.
     */
    public void refreshUserInfo() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserNoticeUrl).build();
        HttpDataSource<CheckMsgNotificationInfo> dataSource =
                HttpDataSourceFactory.createDataSource(request, CheckMsgNotificationInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<CheckMsgNotificationInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<CheckMsgNotificationInfo> dataSource) {
                CheckMsgNotificationInfo resp = dataSource.getResult();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 641, resp != null && resp.isSucc(), resp);
            }

            @Override
            protected void onFailure(DataSourceResult<CheckMsgNotificationInfo> dataSource) {
                Logger.e(TAG, "refreshUserInfo fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 641, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Turns one notification setting on or off (typeId 4: good-game recommendations). Event 642
     * carries (success, open, typeId).
     */
    public void setGoodGame(final boolean open, final int typeId) {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UserNoticeSetUrl)
                .addParameterValue("type_id", String.valueOf(typeId))
                .addParameterValue("open", open ? "1" : "0")
                .build();
        HttpDataSourceFactory.createDataSource(request, SimpleBaseInfo.class).subscribe(
                new DataSourceSubscriber<SimpleBaseInfo>() {
                    @Override
                    protected void onSuccess(DataSourceResult<SimpleBaseInfo> dataSource) {
                        SimpleBaseInfo resp = dataSource.getResult();
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 642, resp != null && resp.isSucc(), open, typeId);
                    }

                    @Override
                    protected void onFailure(DataSourceResult<SimpleBaseInfo> dataSource) {
                        Logger.e(TAG, "setGoodGame fail, " + dataSource.getFailureCause());
                        EventNotifyCenter.notifyEvent(ModuleEvents.class, 642, false, open, typeId);
                    }
                }, ExecutorProvider.getExecutor());
    }

    /**
     * The user's notification settings; goodgame is 1 while good-game recommendations are on.
     */
    public static class CheckMsgNotificationInfo extends SimpleBaseInfo {
        public int goodgame;

        public boolean isGoodGame() {
            return goodgame == 1;
        }
    }

    private void requestBind(HttpRequest request, final int event) {
        HttpDataSource<BindRet> dataSource = HttpDataSourceFactory.createDataSource(request, BindRet.class);
        dataSource.subscribe(new DataSourceSubscriber<BindRet>() {
            @Override
            protected void onSuccess(DataSourceResult<BindRet> dataSource) {
                BindRet resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, result, resp,
                        resp == null ? null : resp.msg);
            }

            @Override
            protected void onFailure(DataSourceResult<BindRet> dataSource) {
                Logger.e(TAG, "qq account request " + event + " fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, event, false, null, null);
            }
        }, ExecutorProvider.getExecutor());
    }
}
