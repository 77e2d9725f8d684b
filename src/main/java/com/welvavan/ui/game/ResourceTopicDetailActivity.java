/*
 * Shows one resource topic as a header with the topic info above a pull-to-refresh list of
 * downloadable apps. onCreate registers three callback handlers with EventNotifyCenter, then
 * either asks TopicModule for the topic or restores a saved ResourceTopic. The reply arrives in
 * onRecvResourceTopicInfo, which fills the header and the adapter only when the topic id matches.
 * Download, order and install events only call notifyDataSetChanged, so the rows redraw their
 * current state. The adapter calls back through setDialogVisible and showCaptcha to show a
 * ready-download overlay and a captcha panel, and the panel's buttons send the entered code back
 * to the adapter.
 */
package com.welvavan.ui.game;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.ResourceTopic;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.PanUrlVerifyTask.PanVerifyInfo;
import com.simple.colorful.ThemeUtils;

/**
 * 游戏专题详情页面
 */
public class ResourceTopicDetailActivity extends HTBaseLoadingActivity
    implements AbstractGameDownloadItemAdapter.ReadyDownloadDialog {

    /**
     * Used for every topic request, and each request starts at offset 0, so a refresh replaces the
     * whole list rather than adding a page.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * These keys name both the intent extras this screen reads and the entries in its saved-state
     * bundle.
     */
    public static final String EXTRA_TOPIC_ID = "topic_id";
    public static final String EXTRA_TOPIC_TITLE = "topic_title";

    public static final String EXTRA_TOPIC_INFO = "topic_info";

    private PullToRefreshListView listView;
    private GameTopicDetailTitle headerView;
    private GameDownloadItemAdapter downloadAdapter;

    private long topicId;
    private String topicTitle;
    /**
     * Holds the last successful reply. It is written to the saved state so that a recreated
     * activity can redraw without a network request.
     */
    private ResourceTopic topicInfo;

    private View readyDownloadView;

    private View patchLayout;
    private EditText patchInput;
    private Button patchButton;
    private Button patchCancelButton;
    /**等待输入验证码的PanVerifyInfo*/
    private PanVerifyInfo pendingPatchInfo;
    /**
     * Holds the code that came with showCaptcha. It is passed back unchanged to submitVerifyCode
     * next to the user's input, and it is cleared when the panel is hidden through showCaptcha.
     */
    private String pendingPatchCode;
    private PaintView patchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventNotifyCenter.add(ModuleEvents.class, topicInfoCallback);
        EventNotifyCenter.add(FrameworkEvents.class, downloadCallback);
        EventNotifyCenter.add(ControllerEvents.class, orderCallback);

        setContentView(R.layout.activity_resource_topic_detail);

        listView = (PullToRefreshListView) findViewById(R.id.game_listview);
        // Builds the statistics page name from the intent, even on restore. A topic id of 42 gives
        // "article_42", and a missing id gives "article_0".
        String tongjiPage = String.format("article_%d", getIntent().getLongExtra(EXTRA_TOPIC_ID, 0));
        downloadAdapter = new GameDownloadItemAdapter(this,tongjiPage);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always reloads from offset 0. The result comes back through
                // onRecvResourceTopicInfo, which also ends the refresh spinner.
                TopicModule.getInstance().requestResourceTopic(topicId, 0, PAGE_SIZE);

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        headerView = new GameTopicDetailTitle(this);

        // The header is added before setAdapter is called, because ListView on Android versions
        // before 4.4 rejects a header added after an adapter is set.
        listView.getRefreshableView().addHeaderView(headerView);

        listView.setAdapter(downloadAdapter);

        readyDownloadView = findViewById(R.id.rly_readyDownload);
        readyDownloadView.setVisibility(View.GONE);
        downloadAdapter.setReadyDialog(this);
        downloadAdapter.setGamePage("special_detail");

        // A fresh start takes the id and title from the intent. A recreated activity takes them
        // from the saved bundle instead.
        if (savedInstanceState == null) {
            topicId = getIntent().getLongExtra(EXTRA_TOPIC_ID, 0);
            topicTitle = getIntent().getStringExtra(EXTRA_TOPIC_TITLE);
            showLoading();
            TopicModule.getInstance().requestResourceTopic(topicId, 0, PAGE_SIZE);

        } else {
            topicInfo = savedInstanceState.getParcelable(EXTRA_TOPIC_INFO);
            topicId = savedInstanceState.getLong(EXTRA_TOPIC_ID);
            topicTitle = savedInstanceState.getString(EXTRA_TOPIC_TITLE);
            // topicInfo is null when the activity was saved before any successful reply. In that
            // case the topic is requested again, as on a fresh start.
            if (topicInfo != null) {
                headerView.bindTopic(topicInfo.topicInfo);
                downloadAdapter.setData(topicInfo.applist, null, true);
            } else {
                showLoading();
                TopicModule.getInstance().requestResourceTopic(topicId, 0, PAGE_SIZE);
            }
        }
        // This call reads topicTitle, so it must come after both branches have set it.
        downloadAdapter.setOriginStatistics("topic", "","","", topicTitle);

        setTitleText(topicTitle);
        headerActionView.setVisibility(View.GONE);
        headerExtraView.setVisibility(View.GONE);


        readyDownloadView = findViewById(R.id.rly_readyDownload);
        readyDownloadView.setVisibility(View.GONE);
        downloadAdapter.setReadyDialog(this);

        patchLayout = findViewById(R.id.rly_patch);
        patchImage = (PaintView) findViewById(R.id.iv_patch);
        patchInput = (EditText) findViewById(R.id.tv_patch);
        patchButton = (Button) findViewById(R.id.btn_patch);
        patchCancelButton = (Button) findViewById(R.id.btn_patchcancle);

        patchImage.setOnClickListener(clickListener);
        patchButton.setOnClickListener(clickListener);
        patchCancelButton.setOnClickListener(clickListener);
    }

    /**
     * Tapping the image starts a new verify request for the pending info. Submit sends the typed
     * code together with the pending code and hides the panel. Cancel only hides the panel, so the
     * pending fields stay set until the next showCaptcha call.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_patch) {
                downloadAdapter.startVerifyRequest(pendingPatchInfo);
            } else if (v.getId() == R.id.btn_patch) {
                String inputCode = patchInput.getText().toString();
                downloadAdapter.submitVerifyCode(pendingPatchInfo, inputCode, pendingPatchCode);
                patchLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.btn_patchcancle) {
                patchLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 返回页面时刷新下载状态
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters all three handlers so that events arriving after destruction no longer reach
        // this activity's views.
        EventNotifyCenter.remove(topicInfoCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(orderCallback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_TOPIC_ID, topicId);
        outState.putString(EXTRA_TOPIC_TITLE, topicTitle);
        // topicInfo may still be null here. The restore path in onCreate handles that by
        // requesting the topic again.
        outState.putParcelable(EXTRA_TOPIC_INFO, topicInfo);
    }

    private CallbackHandler topicInfoCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 541)
        public void onRecvResourceTopicInfo(long tid, ResourceTopic info) {
            // Drops replies that carry another topic's id, so only this screen's topic is bound.
            if (topicId != tid) {
                return;
            }
            Logger.i(ResourceTopicDetailActivity.this, "onRecvResourceTopicInfo info = " + info);
            // The loading view and the refresh spinner are cleared before the success check, so
            // they end on failure as well.
            showContent();
            listView.onRefreshComplete();

            if (downloadAdapter != null && info != null && info.isSucc()) {
                headerView.bindTopic(info.topicInfo);
                topicInfo = info;
                downloadAdapter.setData(topicInfo.applist, null, true);
            } else {
                // The failure toast uses the server's msg when a reply object exists and a fixed
                // fallback text otherwise. In both cases the same pull-to-refresh retry hint is
                // appended.
                String desc;
                if (info != null) {
                    desc = info.msg;
                } else {
                    desc = "数据请求失败";
                }
                UiHelper.showToast(ResourceTopicDetailActivity.this, desc + "，请下拉刷新重试");
            }
        }

        // Install events carry a package name and an id, but both are ignored. The handler only
        // redraws the list so that rows reflect the new install state.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkgName, long id) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkgName, long id) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkgName, long id) {
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * This is the ReadyDownloadDialog callback the adapter uses to show or hide the ready-download
     * overlay. Hiding it uses GONE, so it takes no layout space.
     */
    @Override
    public void setDialogVisible(boolean visible) {
        if (readyDownloadView != null) {
            readyDownloadView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showCaptcha(PanVerifyInfo info, String imgUrl, String code, boolean visible) {
        if (!visible) {
            pendingPatchInfo = null;
            pendingPatchCode = null;
            patchLayout.setVisibility(View.GONE);
        } else {
            pendingPatchInfo = info;
            pendingPatchCode = code;
            patchLayout.setVisibility(View.VISIBLE);
            patchImage.uri(Uri.parse(imgUrl))
                .placeHolder(ThemeUtils.isDayMode()?
                        R.drawable.place_holder_normal :
                        R.drawable.place_holder_night_normal)
                .load();
        }
    }

    /**
     * Registered under FrameworkEvents. Its single handler ignores isSucc and redraws the list
     * either way.
     */
    private CallbackHandler downloadCallback = new CallbackHandler(){
        @EventNotifyCenter.MessageHandler(message = 270)
        public void onReceiveNoopsycheDownload(boolean isSucc){
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Registered under ControllerEvents. Every handler does the same thing and ignores its URL or
     * order argument: it redraws the list so that each row re-reads its own task state.
     */
    private CallbackHandler orderCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if(downloadAdapter != null)
                downloadAdapter.notifyDataSetChanged();
        }
    };
}
