/*
 * Shows a pull-to-refresh, paged list of downloadable game resources under a banner header, with a
 * title bar holding search and a message-count badge. HomeModule requests are sent from
 * onCreateView, pull-to-refresh, load-more and onReload, and their replies come back through
 * moduleCallback, which merges pages into resourceInfo and hands them to the adapter. Download and
 * controller events only make the adapter redraw or update one URL's rows. The adapter calls back
 * through ReadyDownloadDialog to toggle the ready-download overlay and the captcha panel, whose
 * buttons feed the stored verifyInfo and verifyCode back to it. Event handlers and receivers are
 * registered in onCreate and removed in onDestroy.
 */
package com.welvavan.ui.game;

import com.welvavan.bbs.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.DownloadEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ProgressInfo;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.home.GameMenuInfo;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.PanUrlVerifyTask;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

public class ResourceIccFragment extends BaseLoadingFragment implements AbstractGameDownloadItemAdapter.ReadyDownloadDialog {

    private static final String TAG = "ResourceIccFragment";
    /**
     * Page size for every resource-list request, and also the threshold the reply handler uses to
     * tell an appended page from a first page.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshListView listView;
    private GameDownloadItemAdapter adapter;
    private LoadMoreHelper loadMoreHelper;
    /**
     * List header built in onCreateView, before the adapter is set; banner replies and restored
     * banners are drawn into it.
     */
    private GameRecommendTitle recommendTitle = null;
    /**
     * Overlay that starts hidden and is only toggled afterwards through setDialogVisible.
     */
    private View readyDownloadView;

//补丁包相关view
    private View patchLayout;
    private PaintView patchImage;
    private EditText patchInput;
    private Button patchButton;
    private Button patchCancelButton;
    /**
     * Set by showCaptcha while the captcha panel is shown and cleared when it is hidden; the patch
     * listener passes it back to the adapter as is.
     */
    private PanUrlVerifyTask.PanVerifyInfo verifyInfo;
    /**
     * Code paired with verifyInfo, stored and cleared together with it, and sent back unchanged on
     * submit.
     */
    private String verifyCode;

    private TextView msgCountView;
    private ImageButton searchButton;

    /**
     * Merged list state: every page held so far, the next start offset and the more flag. Null
     * until the first successful reply or a restore.
     */
    private ResourceInfo resourceInfo;
    /**
     * Last successful banner reply, kept so it can be saved with the instance state and redrawn on
     * restore.
     */
    private GameMenuInfo gameMenuInfo;
    private static final String ICC_DATA_KEY = "RESOURCE_ICC_DATA";
    private static final String GAME_MENU_DATA_KEY = "RESOURCE_GAME_MENU_DATA";

//模块回调事件
    private CallbackHandler moduleCallback = new CallbackHandler() {
        // Handles replies to requestResourceList. The refresh spinner is stopped first on any
        // reply, good or bad. On success a reply whose start exceeds PAGE_SIZE is appended: with
        // start 40 its gameapps are added and its start and more are copied. A start of PAGE_SIZE
        // or less replaces resourceInfo outright, which is what a request from 0 produces. The
        // adapter then receives the whole merged list.
        @EventNotifyCenter.MessageHandler(message = 577)
        public void onRecvResourceInfo(ResourceInfo info) {
            Logger.i(ResourceIccFragment.this, "onRecvIccInfo info = " + info);
            listView.onRefreshComplete();
            if (adapter != null && info != null && info.isSucc()) {
                // Switches to content only while the layout is still in the loading state; in any
                // other state it is left unchanged.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showContent();
                }

                loadMoreHelper.onLoadComplete();
                if (info.start > PAGE_SIZE) {
                    // Only start, more and gameapps are merged, so postList stays the one from the
                    // page that last replaced resourceInfo.
                    resourceInfo.start = info.start;
                    resourceInfo.more = info.more;
                    resourceInfo.gameapps.addAll(info.gameapps);
                } else {
                    resourceInfo = info;
                }

                adapter.updateData(resourceInfo.gameapps, resourceInfo.postList, true);
            } else {
                // A null or unsuccessful reply, or one arriving before onCreateView built the
                // adapter, marks load-more as failed so it can be tried again.
                loadMoreHelper.onLoadFailed();
                // While still loading, the failed layout is shown; otherwise only a toast appears
                // and the list already shown stays.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    UiHelper.showToast(getActivity(), getResources().getString(R.string.loading_failed_please_retry));
                }
            }
        }

        // Handles banner replies. On success the info is stored and the header banner redrawn. On
        // failure a toast is shown only while content is displayed, so nothing pops up over a
        // loading screen.
        @EventNotifyCenter.MessageHandler(message = 578)
        public void onRecvResourceBanner(GameMenuInfo info) {
            Logger.i(ResourceIccFragment.this, "onRecvResourceBanner info = " + info);
            if (adapter != null && info != null && info.isSucc()) {
                gameMenuInfo = info;
                recommendTitle.showGameBanner(info.getBannerList());
            } else {//请求失败
                if (getLoadingState() == BaseLoadingLayout.STATE_CONTENT) {
                    UiHelper.showToast(getActivity(), "数据请求失败，请下拉刷新重试");
                }
            }
        }

        // Each of the three install handlers ignores its arguments and redraws every row, so the
        // install state the adapter shows stays current.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long gameId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long gameId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long gameId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

//下载状态回调
    private CallbackHandler downloadCallback = new CallbackHandler() {
        // Download handlers pass the URL to the adapter so that only rows for that URL change.
        // Progress updates the shown progress for the URL.
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String file, ProgressInfo info) {
            if (adapter != null) {
                adapter.onProgress(url, info);
            }
        }

        // A finished download makes the adapter reload the data behind that URL.
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String file) {
            if (adapter != null) {
                adapter.onDataChanged(url);
            }
        }

        // A cancelled download makes the adapter refresh that URL's state.
        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String file) {
            Logger.i(this, "recv download cancel url = " + url);
            if (adapter != null) {
                adapter.onUrlUpdated(url);
            }
        }

        // On error the throwable is ignored and the URL is removed from the adapter.
        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String file, Object throwable) {
            if (adapter != null) {
                adapter.onUrlRemoved(url);
            }
        }
    };

//控制器回调事件
    private CallbackHandler controllerCallback = new CallbackHandler() {
        // Registered in onCreate under ControllerEvents, unlike downloadCallback; every handler
        // here ignores its argument and redraws the whole list.
        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String path) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String path) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String path) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String path) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

//补丁包点击事件
    private View.OnClickListener patchClickListener = new View.OnClickListener() {
        // Three controls share this listener. Tapping the image asks the adapter for a fresh
        // captcha using the held verifyInfo. Submit sends the typed text with verifyInfo and
        // verifyCode and hides the panel without waiting for the result. Cancel only hides the
        // panel, leaving verifyInfo and verifyCode set until showCaptcha clears them.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_patch) {
                adapter.startVerifyRequest(verifyInfo);//重新获取验证码
            } else if (v.getId() == R.id.btn_patch) {
                String verifyStr = patchInput.getText().toString();
                adapter.submitVerifyCode(verifyInfo, verifyStr, verifyCode);
                patchLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.btn_patchcancle) {
                patchLayout.setVisibility(View.GONE);
            }
        }
    };

    protected View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The search icon opens search. The message icon opens the message center with the
            // current counts and then records how it was entered.
            int id = v.getId();

            if (id == R.id.sys_header_flright_img) {
                UiHelper.startSearch(getActivity());
            } else if (id == R.id.img_msg) {
                UiHelper.startMessageCenter(getActivity(), HTApplication.getMsgCounts());
                reportMessageCenterEntry();
            }
        }
    };

    /**
     * Records which way the message center was entered. A sys plus reply sum above zero, for
     * example 2 and 0, logs the red-tip event. Null counts or a sum of zero log the other event.
     */
    private void reportMessageCenterEntry() {
        MsgCounts counts = HTApplication.getMsgCounts();
        if (counts != null && (counts.getSys() + counts.getReply() > 0)) {
            EventTracker.getInstance().trackEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            EventTracker.getInstance().trackEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

//消息数实体广播接收
    private BroadcastReceiver messageCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on this receiver recomputes the badge from the application's current
            // counts.
            updateMessageCount();
        }
    };

//消息数据已读广播接收
    private BroadcastReceiver messageReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A read broadcast hides the badge without reading the counts.
            hideMessageCount();
        }
    };

    public static ResourceIccFragment newInstance() {
        return new ResourceIccFragment();
    }

//初始化赋值
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(this, "ResourceIccFragment onCreate");
        // Handlers are registered in onCreate rather than onCreateView, so replies can arrive when
        // no view exists yet; that is why each handler checks adapter for null.
        EventNotifyCenter.add(ModuleEvents.class, moduleCallback);
        EventNotifyCenter.add(DownloadEvents.class, downloadCallback);
        EventNotifyCenter.add(ControllerEvents.class, controllerCallback);
        BroadcastRegistry.registerReceiver(messageCountReceiver);
        BroadcastRegistry.registerLocalReceiver(messageReadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return, so download and install states that changed while paused are
        // shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(this, "ResourceIccFragment onDestroy");

        // Removes exactly the handlers and receivers added in onCreate.
        EventNotifyCenter.remove(moduleCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(controllerCallback);
        BroadcastRegistry.unregisterReceiver(messageCountReceiver);
        BroadcastRegistry.unregisterReceiver(messageReadReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

//布局文件加载
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.include_resource_game_icc, container, false);

//视图初始化赋值
        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);

        recommendTitle = new GameRecommendTitle(getActivity());
        // The header is added before setAdapter, which ListView required before API 19.
        listView.getRefreshableView().addHeaderView(recommendTitle);

        adapter = new GameDownloadItemAdapter(getActivity(), EventTracker.SOURCE_RESOURCE_ICC);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh asks for the page from 0, which the reply handler treats as a
                // replacement, and also refreshes slide info and the game menu.
                HomeModule.getInstance().requestResourceList(0, PAGE_SIZE);
                HomeModule.getInstance().requestTabSlideInfo();
                HomeModule.getInstance().requestGameMenu();
            }
        });
        listView.setAdapter(adapter);

//加载更多
        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next offset is the start carried by the last merged reply, or 0 when nothing
                // is loaded.
                int start = resourceInfo == null ? 0 : resourceInfo.start;
                HomeModule.getInstance().requestResourceList(start, PAGE_SIZE);
            }

            @Override
            public boolean hasMore() {
                // With no data yet, load-more is reset to complete and reports no further pages,
                // so scrolling cannot ask for a page before the first reply. Otherwise a more
                // value above 0 means another page exists.
                if (resourceInfo == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                } else {
                    return resourceInfo.more > 0;
                }
            }
        });
        // The helper is the list's scroll listener, which is how it sees the end of the list and
        // calls onLoadMore.
        listView.setOnScrollListener(loadMoreHelper);

//准备下载dialog初始化
        readyDownloadView = view.findViewById(R.id.rly_readyDownload);
        readyDownloadView.setVisibility(View.GONE);
        adapter.setReadyDialog(this);

//首屏数据设定
        if (savedInstanceState == null) {
            HomeModule.getInstance().requestResourceList(0, PAGE_SIZE);
            HomeModule.getInstance().requestTabSlideInfo();
            HomeModule.getInstance().requestGameMenu();
            showLoading();
        } else {
            showLoading();
            resourceInfo = savedInstanceState.getParcelable(ICC_DATA_KEY);
            if (resourceInfo != null) {
                adapter.updateData(resourceInfo.gameapps, resourceInfo.postList, true);
            } else {
                HomeModule.getInstance().requestResourceList(0, PAGE_SIZE);
            }
            gameMenuInfo = savedInstanceState.getParcelable(GAME_MENU_DATA_KEY);
            if (gameMenuInfo != null) {
                recommendTitle.showGameBanner(gameMenuInfo.getBannerList());
            }
        }

//补丁包view数据初始化
        patchLayout = view.findViewById(R.id.rly_patch);
        patchImage = (PaintView) view.findViewById(R.id.iv_patch);
        patchInput = (EditText) view.findViewById(R.id.tv_patch);
        patchButton = (Button) view.findViewById(R.id.btn_patch);
        patchCancelButton = (Button) view.findViewById(R.id.btn_patchcancle);

        patchImage.setOnClickListener(patchClickListener);
        patchButton.setOnClickListener(patchClickListener);
        patchCancelButton.setOnClickListener(patchClickListener);

        // Runs after either branch, so the view leaves this method in the content state even while
        // the first request is still pending.
        showContent();
        return view;
    }

    @Override
    protected void initTitleBar(TitleBar bar) {
        bar.setLeftLayout(R.layout.home_left_btn);
        bar.setRightLayout(R.layout.home_right_btn);

        // msgCountView is only set here, and updateMessageCount and hideMessageCount write to it.
        msgCountView = (TextView) bar.findViewById(R.id.tv_msg);
        bar.findViewById(R.id.img_msg).setOnClickListener(titleClickListener);

        searchButton = (ImageButton) bar.findViewById(R.id.sys_header_flright_img);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setImageResource(R.drawable.btn_main_search_selector);
        searchButton.setOnClickListener(titleClickListener);
    }

//推到后台时，保存数据
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either value may be null; the restore path in onCreateView checks each one for null
        // before using it.
        outState.putParcelable(ICC_DATA_KEY, resourceInfo);
        outState.putParcelable(GAME_MENU_DATA_KEY, gameMenuInfo);
    }

//设定下载状态view
    @Override
    public void setDialogVisible(boolean visible) {
        // readyDownloadView is assigned only in onCreateView, so a call from the adapter before
        // that point does nothing.
        if (readyDownloadView != null) {
            readyDownloadView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

//设定验证码状态view
    @Override
    public void showCaptcha(PanUrlVerifyTask.PanVerifyInfo info, String url, String code, boolean isShown) {
        // Hiding clears the stored verify values. Showing stores them, shows the panel and loads
        // the captcha image from url, with a placeholder picked by day or night mode.
        if (!isShown) {
            verifyInfo = null;
            verifyCode = null;
            patchLayout.setVisibility(View.GONE);
        } else {
            verifyInfo = info;
            verifyCode = code;

            patchLayout.setVisibility(View.VISIBLE);
            patchImage.load(Uri.parse(url)).placeholder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).display();
        }
    }

//更新消息数量
    protected void updateMessageCount () {
        MsgCounts counts = HTApplication.getMsgCounts();

        // Null counts count as 0. For example 150 shows 99+, 7 shows 7, and 0 hides the badge.
        long messageCounts = counts == null ? 0 : counts.getAll();
        if (messageCounts > 0) { //显示消息背景
            msgCountView.setVisibility(View.VISIBLE);
            if (messageCounts > 99) {
                msgCountView.setText("99+");
            } else {
                msgCountView.setText(String.valueOf(counts.getAll()));
            }
        } else { //隐藏消息背景
            msgCountView.setVisibility(View.GONE);
        }
    }

//隐藏消息数量
    protected void hideMessageCount () {
        msgCountView.setVisibility(View.GONE);
    }

//加载数据
    @Override
    protected void onReload() {
        // Re-requests the first page and the game menu; unlike pull-to-refresh, slide info is not
        // requested here.
        super.onReload();
        HomeModule.getInstance().requestResourceList(0, PAGE_SIZE);
        HomeModule.getInstance().requestGameMenu();
    }

//主题改变处理
    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);

        // The list is only registered for recoloring once onCreateView has created both the
        // adapter and the list.
        if (adapter != null && listView != null) {
            ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
            setter.setAdapter(adapter);
            builder.addSetter(setter);
        }

        // Recolors fixed view ids by theme attribute; the final argument 1 is passed the same way
        // to every compound-drawable call.
        builder.setBackgroundColor(R.id.split_top, R.attr.splitColorDim)
                .setBackgroundDrawable(R.id.btn_movie, R.attr.backgroundButtonMovie)
                .setBackgroundDrawable(R.id.btn_game, R.attr.backgroundButtonGame)
                .setBackgroundDrawable(R.id.btn_resource, R.attr.backgroundButtonRes)
                .setTextColor(R.id.tv_home_movie, android.R.attr.textColorPrimaryInverse)
                .setTextColor(R.id.tv_home_game, android.R.attr.textColorPrimaryInverse)
                .setTextColor(R.id.tv_home_Res, android.R.attr.textColorPrimaryInverse)
                .setCompoundDrawable(R.id.tv_home_movie, R.attr.drawableButtonMovie, 1)
                .setCompoundDrawable(R.id.tv_home_game, R.attr.drawableButtonGame, 1)
                .setCompoundDrawable(R.id.tv_home_Res, R.attr.drawableButtonRes, 1)
                .setBackgroundColor(R.id.view_divider, R.attr.splitColorDim)
                .setBackgroundColor(R.id.block_split_top, R.attr.splitColor)
                .setBackgroundColor(R.id.block_split_bottom, R.attr.splitColor);
    }

//主题变化处理
    @Override
    protected void onThemeChanged(int theme) {
        super.onThemeChanged(theme);
        // Redraws rows so the adapter's item views pick up the new theme.
        adapter.notifyDataSetChanged();
    }
}
