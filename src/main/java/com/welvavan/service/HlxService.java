package com.welvavan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvavan.HTApplication;
import com.welvavan.data.AccountManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;

/**
 * The app's background service, started by HlxServiceManager whenever the home screen starts.
 * Each start asks the check-push receivers to re-check the push binding: the cloud id, the bound
 * device and the bound user. For a logged-in user it also asks the unread message counts, which
 * the badges show.
 */
public class HlxService extends Service {

    static class MsgCountsInfo extends SimpleBaseInfo {
        long sys;
        long reply;
        long all;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BroadcastRegistry.checkPush();
        if (AccountManager.getInstance().isLogin()) {
            requestMsgCounts();
        }
        return START_NOT_STICKY;
    }

    private void requestMsgCounts() {
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance().setPath(ServerUrls.MessageNewCountUrl)
                .build(), MsgCountsInfo.class).subscribe(new DataSourceSubscriber<MsgCountsInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<MsgCountsInfo> result) {
                MsgCountsInfo info = result.getResult();
                if (info != null && info.isSucc()) {
                    MsgCounts counts = new MsgCounts();
                    counts.sys = info.sys;
                    counts.reply = info.reply;
                    counts.all = info.all;
                    HTApplication.setMsgCounts(counts);
                    BroadcastRegistry.refreshMsgCount();
                }
            }

            @Override
            protected void onFailure(DataSourceResult<MsgCountsInfo> result) {
            }
        }, ExecutorProvider.getExecutor());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
