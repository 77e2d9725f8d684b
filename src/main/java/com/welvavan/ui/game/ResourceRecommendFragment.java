/*
 * Shows the home resource list: a header holding a banner and tab buttons, then a paged list of
 * games in a download item adapter, with pull-to-refresh, scroll-driven load-more, a
 * ready-download overlay and a captcha overlay. Requests go out through HomeModule and
 * HomeRequests. Their results come back as numbered messages to the three CallbackHandler fields,
 * which are registered in onCreate and removed in onDestroy. The resource result handler merges
 * pages into the resourceInfo field, and the load-more listener reads that field for the next
 * offset and for whether more pages exist. Download, order and install events only make the
 * adapter redraw its rows.
 */
package com.welvavan.ui.game;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.game.HintVirus;
import com.welvavan.data.news.AreaCheckInfo;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.home.HomeRequests;
import com.welvavan.module.home.NewsGameInfo;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.module.home.TabBtnInfo;
import com.welvavan.module.home.TabBtnItem;
import com.welvavan.module.home.TabSlideInfo;
import com.welvavan.statistics.StatKeys;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.news.NewsGameAdvAdapter;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.HintVirusManager;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.PanUrlVerifyTask;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.List;

public class ResourceRecommendFragment extends BaseLoadingFragment implements AbstractGameDownloadItemAdapter.ReadyDownloadDialog {
    private static final String TAG = "ResourceRecommendFragment";

    /**
     * Used both as the size of every page request and as the threshold in the result handlers. A
     * reply whose start is above 20 is appended to the held pages; a reply at or below 20 replaces
     * them.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Accumulated resource pages, null until the first successful reply. Its start is the offset
     * of the next load-more request, and its more decides whether load-more continues.
     */
    private ResourceInfo resourceInfo;

    private PullToRefreshListView listView;
    private GameDownloadItemAdapter gameAdapter;
    private NewsGameAdvAdapter newsAdapter;
    private LoadMoreHelper loadMoreHelper;

    /**
     * List header that the banner, tab button, area check and theme code update.
     */
    private GameRecommendTitle titleView;

    /**
     * Accumulated news game pages, merged in onRecvNewsGameInfo the same way resourceInfo is
     * merged.
     */
    private NewsGameInfo newsGameInfo;
    /**
     * Kept so onThemeChanged can rebuild the header's tab buttons without a new request.
     */
    private TabBtnInfo tabBtnInfo;
    private TabSlideInfo tabSlideInfo;

    private View readyDownloadView;

    private View patchLayout;
    private PaintView patchImage;
    private EditText patchInput;
    private Button patchButton;
    private Button patchCancelButton;
    /**
     * Held between showCaptcha and the submit click, so the typed code is sent with the same
     * verify info and code the image was shown for.
     */
    private PanUrlVerifyTask.PanVerifyInfo patchVerifyInfo;
    private String patchVerifyCode;

    /**
     * Shared by the captcha image and its two buttons, branching on view id. Tapping the image
     * asks the adapter to start the verify request again with the held info. Submit passes the
     * typed text with the held info and code, then hides the overlay. Cancel only hides it and
     * leaves the held values as they are.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_patch) {
                gameAdapter.startVerifyRequest(patchVerifyInfo);
            } else if (v.getId() == R.id.btn_patch) {
                String pcode = patchInput.getText().toString();
                gameAdapter.submitVerifyCode(patchVerifyInfo, pcode, patchVerifyCode);
                patchLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.btn_patchcancle) {
                patchLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Takes no arguments; all data is requested once the view is created.
     */
    public static ResourceRecommendFragment newInstance() {
        return new ResourceRecommendFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ApplicationHolder.getInstance().isDebug()) {
            Logger.v(TAG, "resource recommend create");
        }

        // Handlers are registered here, before onCreateView builds the adapter, which is why the
        // download and order handlers check gameAdapter for null.
        EventNotifyCenter.add(ModuleEvents.class, moduleCallback);
        EventNotifyCenter.add(ControllerEvents.class, orderCallback);
        EventNotifyCenter.add(FrameworkEvents.class, noopsycheCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each handler added in onCreate is removed here, so registration spans the fragment's
        // whole lifetime rather than a single view's.
        EventNotifyCenter.remove(moduleCallback);
        EventNotifyCenter.remove(orderCallback);
        EventNotifyCenter.remove(noopsycheCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 从后台切换过来，更新自己列表内的状态
        if (gameAdapter != null) {
            gameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.include_resource_game_recommend, container, false);

        listView = (PullToRefreshListView) root.findViewById(R.id.game_listview);
        // A transparent selector keeps the list from drawing the default highlight on a tapped
        // row.
        listView.getRefreshableView().setSelector(R.color.transparent);

        gameAdapter = new GameDownloadItemAdapter(getActivity(), EventTracker.HOME_PAGE);
        // Tags the adapter's statistics with the home origin; the other four fields are left
        // empty.
        gameAdapter.setOriginStatistics("home", "", "", "", "");

        // The adapter reports ready-download and captcha state back through setDialogVisible and
        // showCaptcha below.
        gameAdapter.setReadyDialog(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Re-requests the banner, tab buttons and first resource page. The resource, news,
                // banner and tab handlers each call onRefreshComplete to end the spinner.
                reload();
                HomeModule.getInstance().refreshHomeData();

            }
        });

        titleView = new GameRecommendTitle(getActivity());
        // The header is added before setAdapter, the order that ListView required for header views
        // on older platform versions.
        listView.getRefreshableView().addHeaderView(titleView);
        listView.setAdapter(gameAdapter);

        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The next page starts at the offset the last reply reported, or at 0 when nothing
                // has loaded yet. For example, after a reply with start 40 the request is (40,
                // 20).
                int index = resourceInfo == null ? 0 : resourceInfo.start;
                HomeModule.getInstance().requestResourceInfo(index, PAGE_SIZE);
                EventTracker.getInstance().trackEvent(StatKeys.requestResourceListCount);
            }

            @Override
            public boolean hasMore() {
                // With no data yet, it marks loading done and refuses, so load-more never runs
                // before the first page arrives through loadInitialData or reload.
                if (resourceInfo == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                }

                // A reply with more at 0 stops any further load-more calls.
                return resourceInfo.more > 0;
            }
        });

        // The helper listens to scrolling and calls onLoadMore when the end is reached and
        // hasMore allows it.
        listView.setOnScrollListener(loadMoreHelper);

        readyDownloadView = root.findViewById(R.id.rly_readyDownload);
        // Stays hidden until the adapter asks for it through setDialogVisible.
        readyDownloadView.setVisibility(View.GONE);

        patchLayout = root.findViewById(R.id.rly_patch);
        patchImage = (PaintView) root.findViewById(R.id.iv_patch);
        patchInput = (EditText) root.findViewById(R.id.tv_patch);
        patchButton = (Button) root.findViewById(R.id.btn_patch);
        patchCancelButton = (Button) root.findViewById(R.id.btn_patchcancle);

        patchImage.setOnClickListener(clickListener);
        patchButton.setOnClickListener(clickListener);
        patchCancelButton.setOnClickListener(clickListener);

        // The requests go out first, then showLoading sets the STATE_LOADING that the result
        // handlers test. While that state holds, success shows the content and failure shows the
        // failed view. Once it is left, failures only show a toast.
        setLoadingMode(false);
        loadInitialData();
        showLoading();
        return root;
    }

    /**
     * Requests the banner, tab buttons, area check and the first resource page. It requests
     * HintVirus info only when the show_hint_virus_tip preference is unset and the manager holds
     * no HintVirus yet.
     */
    private void loadInitialData() {
        HomeModule.getInstance().requestTabSlideInfo();
        HomeModule.getInstance().requestTabBtnInfo();

        EventTracker.getInstance().trackEvent(StatKeys.requestResourceListCount);
        HomeModule.getInstance().requestAreaCheck();
        // On this channel the resource list is not requested at startup. onReload requests news
        // game info for it instead.
        if (!HTApplication.getChannelId().equals("floor_xiaomi")) {
            HomeModule.getInstance().requestResourceInfo(0, PAGE_SIZE);
        }
        // 病毒检测
        if (!com.welvavan.pref.Preferences.getInstance().getBoolean("show_hint_virus_tip", false)) {
            if (HintVirusManager.getInstance().getHintVirus() == null) {
                HomeRequests.requestHintVirus();
            }
        }
    }

    /**
     * Unlike loadInitialData, it always requests the first resource page from offset 0 whatever
     * the channel, and it skips the area check and the HintVirus request.
     */
    private void reload() {
        HomeModule.getInstance().requestTabSlideInfo();
        HomeModule.getInstance().requestTabBtnInfo();
        HomeModule.getInstance().requestResourceInfo(0, PAGE_SIZE);

        EventTracker.getInstance().trackEvent(StatKeys.requestResourceListCount);
    }

    @Override
    protected void onReload() {
        super.onReload();
        loadInitialData();

        if (HTApplication.getChannelId().equals("floor_xiaomi")) {
            HomeModule.getInstance().requestNewsGameInfo(0, PAGE_SIZE);
        }
    }

    private CallbackHandler moduleCallback = new CallbackHandler() {

        // Every reply first ends the pull-to-refresh spinner. Success needs the flag, an existing
        // adapter and a non-null reply whose isSucc holds; anything else is handled as a failure.
        @MessageHandler(message = 533)
        public void onRecvResourceInfo(boolean succ, ResourceInfo resourceInfo) {

            listView.onRefreshComplete();

            if (succ && gameAdapter != null && resourceInfo != null && resourceInfo.isSucc()) {
                // 数据获取成功刷新列表
                loadMoreHelper.onLoadComplete();
                // Leaves the loading state only while getLoadingState() reports STATE_LOADING.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showContent();
                }

                // 加载更多时追加到已有数据
                if (resourceInfo.start > PAGE_SIZE) {
                    // With PAGE_SIZE 20, a reply with start 40 copies its start and more over and
                    // has its gameapps appended. A reply with start 20 or 0 takes the else branch.
                    // This branch relies on an earlier page having set the field.
                    ResourceRecommendFragment.this.resourceInfo.start = resourceInfo.start;
                    ResourceRecommendFragment.this.resourceInfo.more = resourceInfo.more;
                    ResourceRecommendFragment.this.resourceInfo.gameapps.addAll(resourceInfo.gameapps);
                } else {
                    ResourceRecommendFragment.this.resourceInfo = resourceInfo;
                }
                // newsRecommend is optional. When present, its list goes to the adapter along with
                // the games and posts; otherwise only games and posts are passed.
                if (ResourceRecommendFragment.this.resourceInfo.newsRecommend != null) {
                    gameAdapter.setData(ResourceRecommendFragment.this.resourceInfo.gameapps,
                            ResourceRecommendFragment.this.resourceInfo.postList,
                            ResourceRecommendFragment.this.resourceInfo.newsRecommend.list, true);
                } else {
                    gameAdapter.setData(ResourceRecommendFragment.this.resourceInfo.gameapps,
                            ResourceRecommendFragment.this.resourceInfo.postList, true);
                }

            } else {
                // 告知加载更多数据获取失败
                loadMoreHelper.onLoadFailed();

                // 列表当前没有任何item，进行无网络恢复显示
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    UiHelper.showToast(getActivity(),
                            getResources().getString(R.string.loading_failed_please_retry));
                }
            }
        }

        @MessageHandler(message = 1034)
        public void onRecvNewsGameInfo(boolean succ, NewsGameInfo newsGameInfo) {
            listView.onRefreshComplete();

            if (succ && newsAdapter != null) {
                // 数据获取成功刷新列表
                loadMoreHelper.onLoadComplete();
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showContent();
                }

                if (newsGameInfo.start > PAGE_SIZE) {
                    ResourceRecommendFragment.this.newsGameInfo.start = newsGameInfo.start;
                    ResourceRecommendFragment.this.newsGameInfo.more = newsGameInfo.more;
                    ResourceRecommendFragment.this.newsGameInfo.list.addAll(newsGameInfo.list);
                } else {
                    ResourceRecommendFragment.this.newsGameInfo = newsGameInfo;
                }

                newsAdapter.setData(ResourceRecommendFragment.this.newsGameInfo.adverts,
                        ResourceRecommendFragment.this.newsGameInfo.list, true);
            } else {
                // 告知加载更多数据获取失败
                loadMoreHelper.onLoadFailed();

                // 列表当前没有任何item，进行无网络恢复显示
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    UiHelper.showToast(getActivity(),
                            getResources().getString(R.string.loading_failed_please_retry));
                }
            }
        }

        @MessageHandler(message = 1037)
        public void onFindGameToggle(boolean showGame) {
        }

        @MessageHandler(message = 579)
        public void onRecvTabSlideInfo(TabSlideInfo tab) {
            loadMoreHelper.onLoadComplete();
            listView.onRefreshComplete();

            if (tab != null && tab.isSucc()) {
                tabSlideInfo = tab;
                titleView.showTopicBanner(tabSlideInfo.getSlidelist());
            } else {
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                }
            }
        }

        @MessageHandler(message = 769)
        public void onRecvTabBtnInfo(TabBtnInfo tab) {
            loadMoreHelper.onLoadComplete();
            listView.onRefreshComplete();

            if (tab != null && tab.isSucc()) {
                tabBtnInfo = tab;
                titleView.showTabButtons(tabBtnInfo.btnlist);
                reportMovieTab(tabBtnInfo.btnlist);
            }
        }

        @MessageHandler(message = 1540)
        public void onRecvHintVirusInfo(boolean isSucc, HintVirus info) {
            if (isSucc && info != null) {
                HintVirusManager.getInstance().saveHintVirus(info);
            }
        }

        @MessageHandler(message = 1040)
        public void onRecvAreaCheckInfo(boolean isSucc, AreaCheckInfo info) {
            if (isSucc && info != null) {
                titleView.setTabFlag(info.getFlag());
                gameAdapter.setAreaFlag(info.getFlag());
            }
        }

        @MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String url, long changeId) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String url, long changeId) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String url, long chunkId) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered for FrameworkEvents. Its only handler redraws the rows when message 270 arrives.
     */
    private CallbackHandler noopsycheCallback = new CallbackHandler() {
        @MessageHandler(message = 270)
        public void onReceiveNoopsycheDownload(boolean isWifi) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Its handlers cover order and task stages such as prepare, waiting, unzip and finish, and
     * each one only redraws the list so the rows show the latest state.
     */
    private CallbackHandler orderCallback = new CallbackHandler() {

        @MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 3858)
        public void onRefresh() {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 258)
        public void onFinish(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

        @MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (gameAdapter != null) {
                gameAdapter.notifyDataSetChanged();
            }
        }

    };

    /**
     * Scans every item, even after a match, for tabid 6, then logs the result. It tracks
     * home_movie_tab_yes on a match and home_movie_tab_no otherwise, and a null or empty list
     * counts as no match. For example, tabids [1, 6, 3] give yes and [1, 3] give no.
     */
    private void reportMovieTab(List<TabBtnItem> items) {
        boolean getTab = false;
        if (!CollectionUtils.isEmpty(items)) {
            for (TabBtnItem slib : items) {
                if (slib.tabid == 6) {
                    getTab = true;
                }
            }
        }
        Logger.v(TAG, "Get movie " + getTab);
        if (getTab) {
            EventTracker.getInstance().trackEvent("home_movie_tab_yes");
        } else {
            EventTracker.getInstance().trackEvent("home_movie_tab_no");
        }
    }

    @Override
    public void setDialogVisible(boolean visible) {

        if (readyDownloadView != null) {
            readyDownloadView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void showCaptcha(PanUrlVerifyTask.PanVerifyInfo verifyInfo, String imgUrl, String verifyCode, boolean show) {
        if (!show) {
            patchVerifyInfo = null;
            patchVerifyCode = null;
            patchLayout.setVisibility(View.GONE);
        } else {
            patchVerifyInfo = verifyInfo;
            patchVerifyCode = verifyCode;
            patchLayout.setVisibility(View.VISIBLE);
            patchImage.setUri(Uri.parse(imgUrl))
                    .setPlaceHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).load();
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);

        if (gameAdapter != null && listView != null) {
            ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
            setter.setAdapter(gameAdapter);
            builder.addSetter(setter);
        }

        // Maps each header view id to the theme attribute for its background or text color, so the
        // buttons, labels and split lines follow the theme.
        builder.setBackgroundColor(R.id.split_top, R.attr.splitColorDim).setBackgroundDrawable(R.id.btn_movie, R.attr.backgroundButtonMovie)
                .setBackgroundDrawable(R.id.btn_game, R.attr.backgroundButtonGame).setBackgroundDrawable(R.id.btn_resource, R.attr.backgroundButtonRes)
                .setBackgroundDrawable(R.id.btn_digest, R.attr.backgroundButtonDigest).setTextColor(R.id.tv_home_movie, R.attr.textColorTitleBarWhite)
                .setTextColor(R.id.tv_home_game, R.attr.textColorTitleBarWhite)
                .setTextColor(R.id.tv_home_Res, R.attr.textColorTitleBarWhite)
                .setTextColor(R.id.tv_home_digest, R.attr.textColorTitleBarWhite).setBackgroundColor(R.id.view_divider, R.attr.splitColorDim)
                .setBackgroundColor(R.id.block_split_top, R.attr.splitColor).setBackgroundColor(R.id.block_split_bottom, R.attr.splitColor);
    }

    @Override
    protected void onThemeChanged(int skinId) {
        super.onThemeChanged(skinId);
        if (gameAdapter != null) {
            gameAdapter.notifyDataSetChanged();
        }

        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }

        if (tabBtnInfo != null) {
            titleView.showTabButtons(tabBtnInfo.btnlist);
            titleView.applyTheme();
        }
    }
}
