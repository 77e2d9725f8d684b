package com.welvavan.version;

import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;

/**
 * Asks the game host for the newest version of the app. The reply is posted as ModuleEvents 596
 * with (boolean success, VersionInfo info, String tag), where tag is the one given to check.
 */
public class VersionChecker {

    private static VersionChecker instance;

    private VersionChecker() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new VersionChecker();
        }
    }

    public static synchronized VersionChecker getInstance() {
        return instance;
    }

    /**
     * GET <game host>/version/check/ANDROID/3.6 with app_name (the package), channel and
     * version_code (the running version).
     */
    public void check(String appName, String channel, int versionCode, final String tag,
                      final Listener listener) {
        HttpRequest request = HttpRequestFactory.getInstance()
                .setPath(ServerUrls.GameHost + "/version/check/ANDROID/3.6")
                .addQueryParam("app_name", appName)
                .addQueryParam("channel", channel)
                .addQueryParam("version_code", String.valueOf(versionCode))
                .build();
        HttpDataSource<VersionInfo> dataSource = HttpDataSourceFactory.createDataSource(request, VersionInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<VersionInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<VersionInfo> result) {
                VersionInfo info = result.getResult();
                boolean succ = info != null && info.isSucc();
                if (succ) {
                    listener.onVersion(info);
                }
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 596, succ, info, tag);
            }

            @Override
            protected void onFailure(DataSourceResult<VersionInfo> result) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 596, false, null, tag);
            }
        }, ExecutorProvider.getExecutor());
    }

    /**
     * Hears each version a check returns successfully, before the event goes out.
     */
    public interface Listener {
        void onVersion(VersionInfo info);
    }
}
