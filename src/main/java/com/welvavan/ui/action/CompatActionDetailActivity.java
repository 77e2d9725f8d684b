/*
 * Shows one action as plain text in a single TextView. onCreate sends the action_id extra as the
 * activity_id query parameter and subscribes on the shared executor. Both callbacks therefore run
 * off the main thread and post their text update through runOnUiThread. The result text is the
 * title, then a line saying the action is open or ended, then the content after a blank line when
 * there is any.
 */
package com.welvavan.ui.action;

import android.os.Bundle;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.action.ActionDetailInfo;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ServerUrls;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Forum action (event) detail for devices without the X5 web core, in its plain form: the action
 * given by the action_id extra, loaded from the action detail request, with its title, state and text.
 */
public class CompatActionDetailActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_info);
        setTitleText("活动详情");
        fromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
        // A missing extra gives 0, and 0 is still sent as the id.
        int actionId = getIntent().getIntExtra("action_id", 0);
        final TextView text = (TextView) findViewById(R.id.plain_text);
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance().setPath(ServerUrls.ActivityGetDetailUrl)
                .addQueryParam("activity_id", String.valueOf(actionId)).build(), ActionDetailInfo.class)
                .subscribe(new DataSourceSubscriber<ActionDetailInfo>() {
                    @Override
                    protected void onSuccess(DataSourceResult<ActionDetailInfo> dataSource) {
                        // May be null even in onSuccess; the null case is handled on the UI thread
                        // below.
                        final ActionDetailInfo info = dataSource.getResult();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no result at all the generic retry text is shown. A result
                                // that is not successful, or that has no detail, shows the
                                // server's own msg instead.
                                if (info == null || !info.isSucc() || info.detail == null) {
                                    text.setText(info == null ? getString(R.string.loading_failed_please_retry) : info.msg);
                                    return;
                                }
                                // Only activityStatus 1 counts as open; any other value, 0 or 2
                                // for example, shows the ended text. A null content adds nothing,
                                // so the text is just the title and the state line.
                                text.setText(info.detail.title + "\n" + getString(info.detail.activityStatus == 1
                                        ? R.string.action_join_in : R.string.action_ended) + (info.content == null ? "" : "\n\n" + info.content));
                            }
                        });
                    }

                    @Override
                    protected void onFailure(DataSourceResult<ActionDetailInfo> dataSource) {
                        // Network or parse failures end here and show the same retry text as a
                        // missing result.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                text.setText(R.string.loading_failed_please_retry);
                            }
                        });
                    }
                }, ExecutorProvider.getExecutor());
    }
}
