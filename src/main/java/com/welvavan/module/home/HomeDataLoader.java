/*
 * Three static, independent requests, each run on the shared executor and answered through one
 * ModuleEvents id with a success flag and the reply. The flag is true only when the reply parsed
 * and isSucc holds. A network failure is logged and sends false with a null reply. No state is
 * shared, so the calls can be made in any order or at the same time.
 */
package com.welvavan.module.home;

import com.welvavan.data.AccountManager;
import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.data.other.LockScreenUpdateCheck;
import com.welvavan.data.theme.ThemeInfo;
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
 * The data the home screen loads when it starts: the signed-in user's theme, the notification
 * guide settings and the automatic update switch.
 */
public class HomeDataLoader {
    private static final String TAG = "HomeDataLoader";

    /**
     * The theme the signed-in user wears. Event 780 carries (success, theme info).
     */
    public static void loadUserData() {
        // The user id is read from AccountManager when the request is built, so after a sign-in
        // the method must be called again.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.GlorifyUsedUrl)
                .addQueryParam("user_id", String.valueOf(AccountManager.getInstance().getUserid()))
                .build();
        HttpDataSource<ThemeInfo> dataSource = HttpDataSourceFactory.createDataSource(request, ThemeInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<ThemeInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<ThemeInfo> dataSource) {
                ThemeInfo resp = dataSource.getResult();
                // A reply that parsed but has isSucc false gives (false, reply), not (false,
                // null), so listeners can still read its fields. Only a null result or a network
                // failure sends null.
                boolean result = (resp != null) && resp.isSucc();
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 780, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<ThemeInfo> dataSource) {
                Logger.e(TAG, "loadUserData fail, " + dataSource.getFailureCause());
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 780, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The settings of the guide that asks to turn notifications on. Event 1794 carries
     * (success, guide).
     */
    public static void loadConfigData() {
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.NotifySettingSwitchUrl).build();
        HttpDataSource<OpenNotifyGuide> dataSource = HttpDataSourceFactory.createDataSource(request, OpenNotifyGuide.class);
        dataSource.subscribe(new DataSourceSubscriber<OpenNotifyGuide>() {
            @Override
            protected void onSuccess(DataSourceResult<OpenNotifyGuide> dataSource) {
                OpenNotifyGuide resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // Same flag rule as loadUserData: a reply that is not succ is still passed along
                // with false.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1794, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<OpenNotifyGuide> dataSource) {
                Logger.e(TAG, "loadConfigData fail, " + dataSource.getFailureCause());
                // Listeners must null-check the second argument. It is null here, and it is also
                // null on the success path when nothing was parsed.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1794, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * The automatic update switch. Event 1799 carries (success, reply).
     */
    public static void loadThemeData() {
        // Like loadConfigData, this sends no parameters and does not depend on who is signed in.
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.UpdateAutomaticSwitchUrl).build();
        HttpDataSource<LockScreenUpdateCheck> dataSource = HttpDataSourceFactory.createDataSource(request, LockScreenUpdateCheck.class);
        dataSource.subscribe(new DataSourceSubscriber<LockScreenUpdateCheck>() {
            @Override
            protected void onSuccess(DataSourceResult<LockScreenUpdateCheck> dataSource) {
                LockScreenUpdateCheck resp = dataSource.getResult();
                boolean result = (resp != null) && resp.isSucc();
                // Both paths fire 1799, so a listener gets an answer whether the request succeeded
                // or not.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1799, result, resp);
            }

            @Override
            protected void onFailure(DataSourceResult<LockScreenUpdateCheck> dataSource) {
                Logger.e(TAG, "loadThemeData fail, " + dataSource.getFailureCause());
                // The log line names the method, so the three failures can be told apart under one
                // TAG.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1799, false, null);
            }
        }, ExecutorProvider.getExecutor());
    }
}
