/*
 * Shows the forum home tab: a pull-to-refresh list of board categories under a header that holds
 * either a pinned post view or an activity recommendation banner, plus title-bar buttons for
 * adding boards and opening messages. onCreate registers callbackHandler with EventNotifyCenter
 * and six broadcast receivers, and onDestroy removes them, so they live with the fragment rather
 * than its view. onCreateView builds the views, then fires requests whose answers arrive later in
 * callbackHandler by message number. The list shown is bbsClass.categories, the same list the
 * adapter reads, which bindCategories rewrites in place before notifying the adapter.
 */
package com.welvavan.ui.home;

import com.welvavan.bbs.R;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.data.action.ActionInfo;
import com.welvavan.data.action.ActionListInfo;
import com.welvavan.data.action.ActionRecommendInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.image.core.datasource.ImageDataSource;
import com.welvavan.image.core.datasource.ImageDataSubscriber;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.action.ActionManager;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.topic.BbsClass;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.statistics.StatKeys;
import com.welvavan.ui.action.utils.ScreenCapture;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.bbs.BbsTitle;
import com.welvavan.ui.itemadapter.category.ClassListAdapter;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.UtilsDownloadImage;
import com.welvavan.utils.SkinUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.caseview.CaseView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

public class BbsFragment extends BaseLoadingFragment {

    private static final String TAG = "BbsFragment";

    private static final String KEY_TOPIC = "BbsFragment:topic";

    private static final String KEY_CONTENT = "BbsFragment:tableList";

    /**
     * Built over bbsClass.categories itself, so changing that list and calling
     * notifyDataSetChanged is how rows are refreshed.
     */
    private ClassListAdapter classListAdapter;
    private PullToRefreshListView pullListView;
    /**
     * Created once in onCreate and never reassigned; only its categories list is changed, which
     * keeps the adapter bound to live data.
     */
    private BbsClass bbsClass;
    protected BbsClickListener clickListener = new BbsClickListener();
    /**
     * Post taken from the last successful category response and shown in bbsTitleView.
     */
    private TopicItem pinnedPost;

    /**
     * Receivers created and registered in onCreate; onDestroy unregisters each one and nulls it.
     */
    private ClearMsgReceiver clearMsgReceiver;
    private MsgTipReceiver msgTipReceiver;
    private RefreshingReceiver refreshingReceiver;
    private AutoRefreshReceiver autoRefreshReceiver;
    private BroadcastReceiver reloadReceiver;
    private BroadcastReceiver categoryCountReceiver;

    private TextView headerTitleView;

    private TextView msgCountView;

    /**
     * Vertical list header that holds bbsTitleView or actionRecommendView; the recommendation
     * handlers swap between the two.
     */
    private LinearLayout headerContainer;
    private BbsTitle bbsTitleView;

    private RelativeLayout actionRecommendView;
    /**
     * Banner image; it is disabled on click to block repeat taps and re-enabled in onResume or
     * when no screen is opened.
     */
    private PaintView actionCoverView;
    private TextView actionTitleView;
    /*true意味着过渡图已经加载完成*/
    private boolean interimPictureReady = false;
    /**
     * Tag passed with the action list request in loadInitialData.
     */
    private static final int actionListRequestCode = 0x0111;

    private ImageButton addBoardButton;
    private ImageButton msgButton;

    private Context mContext;

    private View view;

    /**
     * First-visit guide overlay, built lazily by showGuide and dismissed and cleared when the tab
     * stops being visible.
     */
    private CaseView guideCaseView;

    public static BbsFragment newInstance() {
        return new BbsFragment();
    }

    /**
     * Registration happens here, before onCreateView sends any request, so no response event
     * arrives before its handler is registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        mContext = getActivity();
        bbsClass = new BbsClass();

        reloadReceiver = new ReloadReceiver();
        categoryCountReceiver = new CategoryCountReceiver();
        autoRefreshReceiver = new AutoRefreshReceiver();
        refreshingReceiver = new RefreshingReceiver();
        BroadcastRegistry.registerReloadReceiver(reloadReceiver);
        BroadcastRegistry.registerCategoryCountReceiver(categoryCountReceiver);
        BroadcastRegistry.registerAutoRefreshReceiver(autoRefreshReceiver);
        BroadcastRegistry.registerRefreshingReceiver(refreshingReceiver);

        msgTipReceiver = new MsgTipReceiver();
        clearMsgReceiver = new ClearMsgReceiver();
        BroadcastRegistry.registerMsgTipReceiver(msgTipReceiver);
        BroadcastRegistry.registerClearMsgReceiver(clearMsgReceiver);
    }

    /**
     * Undoes each registration from onCreate; the null checks make a second pass harmless.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventNotifyCenter.remove(callbackHandler);

        if (reloadReceiver != null) {
            BroadcastRegistry.unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        if (categoryCountReceiver != null) {
            BroadcastRegistry.unregisterReceiver(categoryCountReceiver);
            categoryCountReceiver = null;
        }
        if (msgTipReceiver != null) {
            BroadcastRegistry.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }
        if (clearMsgReceiver != null) {
            BroadcastRegistry.unregisterReceiver(clearMsgReceiver);
            clearMsgReceiver = null;
        }
        if (autoRefreshReceiver != null) {
            BroadcastRegistry.unregisterReceiver(autoRefreshReceiver);
            autoRefreshReceiver = null;
        }
        if (refreshingReceiver != null) {
            BroadcastRegistry.unregisterReceiver(refreshingReceiver);
            refreshingReceiver = null;
        }
    }

    /**
     * The check is posted to the main looper so that isResumed and the list's layout reflect the
     * state after this call returns. The guide appears once per install: only when the tab is
     * visible, resumed, flagged as first visit and categories are loaded, after which the flag is
     * cleared; any other call dismisses an open guide.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (isVisibleToUser && isResumed() && AppPreferences.getInstance().isFirstBbsTab() && !CollectionUtils.isEmpty(bbsClass.categories)) {
                    showGuide();
                    AppPreferences.getInstance().setFirstBbsTab(false);
                } else if (guideCaseView != null) {
                    guideCaseView.dismiss();
                    guideCaseView = null;
                }
            }
        });
    }

    /**
     * Order matters: initViews creates the views that configureListView and the later steps use.
     * updateMsgCount reads msgCountView, which initTitleBar must already have bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.include_default_pulllist, container, false);

        initViews(view);
        configureListView();
        setupRefresh();
        loadInitialData();
        updateMsgCount();

        return view;
    }

    /**
     * Restores the banner after the click handler disabled it while a detail screen opened.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!actionCoverView.isEnabled()) {
            actionCoverView.setEnabled(true);
        }
    }

    /**
     * Binds the title-bar views that updateMsgCount, the theme methods and BbsClickListener use;
     * both buttons share one listener that dispatches by view ID.
     */
    @Override
    protected void initTitleBar(TitleBar titleBar) {
        titleBar.setLeftLayout(R.layout.home_left_btn);
        titleBar.setRightLayout(R.layout.home_right_btn);
        msgCountView = (TextView) titleBar.findViewById(R.id.tv_msg);
        headerTitleView = (TextView) titleBar.findViewById(R.id.header_title);
        msgButton = (ImageButton) titleBar.findViewById(R.id.img_msg);
        msgButton.setOnClickListener(clickListener);
        addBoardButton = (ImageButton) titleBar.findViewById(R.id.sys_header_flright_img);
        addBoardButton.setVisibility(View.VISIBLE);
        addBoardButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(),
                R.attr.drawableTitleAddBoard));
        addBoardButton.setOnClickListener(clickListener);
    }

    /**
     * Creates the view objects only; attaching them to the list is done by configureListView.
     */
    private void initViews(View view) {
        bbsTitleView = new BbsTitle(getActivity());
        pullListView = (PullToRefreshListView) view.findViewById(R.id.list);
        classListAdapter = new ClassListAdapter(view.getContext(), bbsClass.categories);
        headerContainer = new LinearLayout(mContext);
        actionRecommendView = (RelativeLayout) LayoutInflater
                .from(mContext)
                .inflate(R.layout.header_view_action_recommend,
                        null);
        actionCoverView =
                (PaintView) actionRecommendView.findViewById(R.id.pv_action_recommend_cover);
        actionTitleView = (TextView) actionRecommendView.findViewById(R.id.tv_title);
    }

    /**
     * The header holds only bbsTitleView at first, hidden until a category response brings a
     * pinned post.
     */
    private void configureListView() {
        bbsTitleView.setVisibility(View.GONE);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.addView(bbsTitleView);
        pullListView.getRefreshableView().setSelector(android.R.color.transparent);
        pullListView.getRefreshableView().addHeaderView(headerContainer);
        pullListView.setAdapter(classListAdapter);
        // 推荐封面按屏宽 12:5 显示
        int width = DisplayUtils.getScreenWidth(mContext);
        // Integer math truncates before Math.floor is applied; for a 1080 px screen the height is
        // 1080 * 5 / 12 = 450.
        int height = (int) Math.floor(width * 5 / 12);
        ViewGroup.LayoutParams params = actionCoverView.getLayoutParams();
        params.width = width;
        params.height = height;
        actionCoverView.setLayoutParams(params);
    }

    /**
     * The recommendation and action list are always requested, but categories only when the list
     * is empty, so a view rebuilt over cached categories shows them without the loading page.
     */
    private void loadInitialData() {
        ActionManager.getInstance().requestRecommend();
        ActionManager.getInstance().requestActionList(actionListRequestCode, 0, 100);
        if (CollectionUtils.isEmpty(bbsClass.categories)) {
            HomeModule.getInstance().requestCategories(1);
            EventTracker.getInstance().trackEvent(StatKeys.requestBbsListCount);
            showLoading();
        }
    }

    /**
     * Pulling the list calls reload; the spinner is stopped in onRecvBbsCategory, on success or
     * failure.
     */
    private void setupRefresh() {
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
    }

    /**
     * Fills and wires the recommendation banner and places it in the header. The interim picture
     * is preloaded first so interimPictureReady can tell the detail screen whether its transition
     * image is cached.
     */
    private void showActionRecommend(final ActionRecommendInfo info) {
        preloadCoverImage(info.recommend.interim_picture);
        actionCoverView.placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
        .uri(ImageUrlUtils.parseUri(info.recommend.recommen_picture))
        .load();
        actionTitleView.setText(info.recommend.title);
        actionCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // firstHeight is the bottom edge of the banner's visible rect on screen, or -1
                // when the banner is fully off screen; it is passed on to the detail screen.
                Rect rect = new Rect();
                boolean visible = actionCoverView.getGlobalVisibleRect(rect);
                int firstHeight = -1;
                if (visible) {
                    firstHeight = rect.bottom;
                }
                actionCoverView.setEnabled(false);
                ScreenCapture.getInstance().capture(getActivity());

                try {
                    // For game, news and topic types jump_mode must parse as a long ID; a parse
                    // failure is logged and the banner re-enabled. Action detail and advert use
                    // detail.id, and any other type opens nothing and re-enables the banner.
                    int type = info.detail.type;
                    String idOrUrl = info.detail.jump_mode;
                    String coverUrl = info.recommend.interim_picture;

                    if (type == Constants.ActionType.GAME.Value()) {
                        UiHelper.startGameDetail(mContext, Long.parseLong(idOrUrl),
                                coverUrl, interimPictureReady, true, firstHeight, false);
                    } else if (type == Constants.ActionType.NEWS.Value()) {
                        UiHelper.startNewsDetail(mContext, Long.parseLong(idOrUrl),
                                coverUrl, interimPictureReady, true, firstHeight);
                    } else if (type == Constants.ActionType.TOPIC.Value()) {
                        boolean isVideoTopic = false;
                        if (!CollectionUtils.isEmpty(info.voice)) {
                            isVideoTopic = true;
                        }
                        UiHelper.startTopicDetail(mContext, Long.parseLong(idOrUrl),
                                coverUrl, interimPictureReady, true, firstHeight, isVideoTopic);
                    } else if (type == Constants.ActionType.ACTION_DETAIL.Value() || type == Constants.ActionType.ADVERT.Value()) {
                        UiHelper.startActionDetail(mContext, info.detail.id, coverUrl,
                                firstHeight, interimPictureReady, true, false);
                    } else {
                        actionCoverView.setEnabled(true);
                    }
                } catch (NumberFormatException e) {
                    Logger.e(TAG, "action recommend data parse error is " + e);
                    actionCoverView.setEnabled(true);
                }
                // The click is recorded whatever the type, even when nothing was opened.
                ActionManager.getInstance().recordActionClick("recommend", info.recommend.id);
            }
        });
        // A view that already has a parent throws on addView, so both index checks keep the swap
        // repeatable for each new recommendation.
        if (headerContainer.indexOfChild(bbsTitleView) >= 0) {
            headerContainer.removeView(bbsTitleView);
        }
        if (headerContainer.indexOfChild(actionRecommendView) < 0) {
            headerContainer.addView(actionRecommendView);
        }
    }

    /**
     * The flag is true only once the data source reports finished; intermediate results and
     * failures leave it false.
     */
    private void preloadCoverImage(String url) {
        UtilsDownloadImage.fetchImage(url, new ImageDataSubscriber() {
            @Override
            protected void onNewResultImpl(ImageDataSource dataSource) {
                Logger.v(TAG, "onNewResultImpl...");
                if (dataSource.isFinished())
                    interimPictureReady = true;
                else
                    interimPictureReady = false;
            }

            @Override
            protected void onFailureImpl(ImageDataSource dataSource) {
                interimPictureReady = false;
            }
        });
    }

    /**
     * With a skin active, icons and the logo are tinted through SkinUtils; otherwise they come
     * from the current theme's attributes.
     */
    @Override
    protected void onUpdateTitleBarTheme() {
        super.onUpdateTitleBarTheme();
        if (SkinUtils.isThemeEnabled()) {
            SkinUtils.applySkinIcon(getActivity(),
                    addBoardButton,
                    R.drawable.ic_class_add);
            SkinUtils.applySkinIcon(getActivity(),
                    msgButton,
                    R.drawable.ic_title_msg);
            addBoardButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);

            headerTitleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.header_icon), null, null, null);
            SkinUtils.applySkinDrawable(getActivity(),
                    headerTitleView.getCompoundDrawables()[0]);
        } else {
            addBoardButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(),
                    R.attr.drawableTitleAddBoard));
            addBoardButton.setBackgroundResource(
                    ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));

            msgButton.setImageDrawable(
                    ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(
                    ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));

            headerTitleView.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleLogo),
                    null, null, null);
        }
    }

    /**
     * Reads the counts when the message center is opened; any system or reply messages choose the
     * event recorded with a red tip.
     */
    private void reportMessageCenterEntry() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        if (msgCounts != null && msgCounts.getSys() + msgCounts.getReply() > 0) {
            EventTracker.getInstance().trackEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            EventTracker.getInstance().trackEvent("enter_message_center_with_no_notification_and_red_tip");
        }

    }

    @Override
    protected void onReload() {
        super.onReload();
        reload();
    }

    /**
     * Requests categories and the recommendation without showing the loading page; the results
     * reach onRecvBbsCategory and onReceiveActionRecommendInfo.
     */
    public void reload() {
        HomeModule.getInstance().requestCategories(1);
        ActionManager.getInstance().requestRecommend();
        EventTracker.getInstance().trackEvent(StatKeys.requestBbsListCount);
    }

    /**
     * Methods are called by EventNotifyCenter for the message numbers in their annotations.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 529)
        public void onRecvBbsCategory(boolean succ, BbsClass info) {
            if (BbsFragment.this.pullListView != null) {
                BbsFragment.this.pullListView.onRefreshComplete();
            }
            if (succ) {
                showContent();
                bindCategories(info);
            } else if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                showLoadFailed();
            } else if (getActivity() != null) {
                UiHelper.showToast(getActivity(), getResources().getString(
                        R.string.loading_failed_please_retry));
            }
        }

        @EventNotifyCenter.MessageHandler(message = 640)
        public void onTopicCategoryAddOrAbolish(String flag) {
            Logger.d("onTopicCategoryAddOrAbolish", "flag is " + flag);
            reload();
        }

        @EventNotifyCenter.MessageHandler(message = 1546)
        public void onReceiveActionRecommendInfo(boolean success, ActionRecommendInfo result) {
            if (headerContainer == null) {
                return;
            }
            if (success && result != null && result.recommend != null && result.detail != null) {
                showActionRecommend(result);
            } else {
                if (headerContainer.indexOfChild(actionRecommendView) >= 0) {
                    headerContainer.removeView(actionRecommendView);
                }
                if (headerContainer.indexOfChild(bbsTitleView) < 0) {
                    headerContainer.addView(bbsTitleView);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1545)
        public void onReceiveActionListInfo(int tag, boolean success, ActionListInfo result) {
            if (success && result != null && result.list != null && !result.list.isEmpty()) {
                List<ActionInfo> actionInfos = result.list;
                long preActionStartTime = AppPreferences.getInstance().getPreviousActionStartTime();
                long actionCount = 0;
                ActionInfo lastestAction = actionInfos.get(0);
                for (ActionInfo action : actionInfos) {
                    if (action.startTime > preActionStartTime && action.activityStatus == 1) {
                        actionCount++;
                        if (action.startTime > lastestAction.startTime) {
                            lastestAction = action;
                        }
                    }
                }
                classListAdapter.setLatestAction(lastestAction);
                classListAdapter.setActionCount(actionCount);
                // This handler also listens for 1550, so the adapter refresh happens in
                // onReceiveActionCount.
                EventNotifyCenter.notifyEvent(ModuleEvents.class,
                                                1550, actionCount);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1550)
        public void onReceiveActionCount(long count) {
            classListAdapter.setActionCount(count);
            classListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows or hides the pinned post, then rebuilds the category list. A null response hides the
     * header and leaves the current list unchanged.
     */
    private void bindCategories(BbsClass info) {
        if (classListAdapter == null || bbsTitleView == null) {
            return;
        }
        if (info != null && info.postInfo != null) {
            pinnedPost = info.postInfo;
            bbsTitleView.setTopic(pinnedPost);
            setHeaderVisible(true);
        } else {
            setHeaderVisible(false);
        }
        if (info == null) {
            return;
        }
        // The same two placeholder objects are reused for every slot they fill.
        TopicCategory emptyTag = new TopicCategory(-2);
        TopicCategory emptyCate = new TopicCategory(-3);
        List<TopicCategory> objs = new ArrayList<>();
        // Types 2 and 3 are copied as they are, type 1 gets placeholders, other types are dropped.
        // Example: [type 2, type 1, type 1] gives size 1, odd, so emptyCate, cate, emptyTag make
        // 4; then size 4, even, so cate, emptyTag make 6, and each type-1 entry starts at an even
        // index.
        for (int i = 0; i < info.categories.size(); i++) {
            TopicCategory cate = info.categories.get(i);

            // title is read only when system categories are hidden and the ID is neither 1 nor 6,
            // and it must then be non-null.
            if (UiHelper.isSystemCategoryHidden() &&
                    (cate.categoryID == 1 ||
                     cate.categoryID == 6 ||
                     cate.title.equals("系统推荐"))  ) {
                continue;
            }

            if (cate.getType() == 2
                    || cate.getType() == 3) {
                objs.add(cate);
            } else if (cate.getType() == 1) {
                if (objs.size() % 2 == 0) {
                    objs.add(cate);
                    // 偶数个，占位数据追加在后方
                    objs.add(emptyTag);
                } else {
                    // 奇数个，在前方添加占位数据
                    objs.add(emptyCate);
                    objs.add(cate);
                    objs.add(emptyTag);
                }
            }
        }
        // Filled in place rather than replaced so the adapter keeps reading the same list.
        bbsClass.categories.clear();
        bbsClass.categories.addAll(objs);
        classListAdapter.notifyDataSetChanged();
    }

    /**
     * Hiding uses a negative top padding equal to the view's height; when the view has no height
     * yet, hiding changes nothing.
     */
    private void setHeaderVisible(boolean show) {
        if (show) {
            bbsTitleView.setPadding(0, 0, 0, 0);
            bbsTitleView.setVisibility(View.VISIBLE);
        } else if (bbsTitleView.getHeight() > 0) {
            bbsTitleView.setPadding(0, -1 * bbsTitleView.getHeight(), 0, 0);
            bbsTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * A total above 99 shows "99+", so 150 shows "99+" and 7 shows "7"; zero or no counts hide the
     * badge.
     */
    protected void updateMsgCount() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        long allCount = msgCounts == null ? 0 : msgCounts.getAll();
        if (allCount > 0) {
            msgCountView.setVisibility(View.VISIBLE);
            if (allCount > 99) {
                msgCountView.setText("99+");
            } else {
                msgCountView.setText(String.valueOf(msgCounts.getAll()));
            }
        } else {
            msgCountView.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers a clear broadcast that arrives before initTitleBar has bound the
     * badge.
     */
    protected void hideMsgCount() {
        if (msgCountView != null) {
            msgCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Built once and reused; the steps point at the add-board button, then the right and left
     * halves of a 52 dp strip at the list's bottom. For a list at x 0, width 1080, ending at y
     * 1800 with 3 px per dp, the strip spans y 1644 to 1800, split at x 540.
     */
    private void showGuide() {
        if (guideCaseView == null) {
            int[] location = new int[2];
            pullListView.getLocationInWindow(location);
            int bottom = location[1] + pullListView.getMeasuredHeight();
            int top = bottom - DisplayUtils.dipToPx(getActivity(), 52);
            RectF rect1 = new RectF(location[0] + pullListView.getMeasuredWidth() / 2,
                    top, location[0] + pullListView.getMeasuredWidth(), bottom);
            RectF rect2 = new RectF(location[0],
                    top, location[0] + pullListView.getMeasuredWidth() / 2, bottom);
            guideCaseView = new CaseView(getActivity())
                    .addViewStep(addBoardButton, R.drawable.img_guide_bbs1, true)
                    .addRectStep(rect1, R.drawable.img_guide_bbs2)
                    .addRectStep(rect2, R.drawable.img_guide_bbs3);
            guideCaseView.setStepListener(new CaseView.GuideStepListener() {
                @Override
                public void onGuideStepShown(int step) {
                    // When the step numbered 1 appears, the list scrolls to its last row.
                    if (step == 1) {
                        pullListView.getRefreshableView()
                                .setSelection(classListAdapter.getCount());
                    }
                }

                @Override
                public void onGuideStepHidden(int step) {

                }
            });
        }
        guideCaseView.show();
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        if (classListAdapter != null) {
            ColorfulSetter setter = new ColorfulSetter(pullListView.getRefreshableView());
            setter.setAdapter(classListAdapter);
            builder.addSetter(setter);
        }
        builder.setBackgroundColor(view, R.attr.backgroundDefault)
                .setTextColor(headerTitleView, R.attr.textColorTitleBarWhite)
                .setCompoundDrawable((TextView) mTitleBar.findViewById(R.id.header_title),
                        R.attr.drawableTitleLogo, 1)
                .setBackgroundDrawable(mTitleBar.findViewById(R.id.img_msg),
                        R.attr.backgroundTitleBarButton)
                .setImageDrawable((ImageView) mTitleBar.findViewById(R.id.img_msg),
                        R.attr.drawableTitleMsg)
                .setBackgroundDrawable(addBoardButton, R.attr.backgroundTitleBarButton)
                .setImageDrawable(addBoardButton, R.attr.drawableTitleAddBoard)
                .addThemeView(bbsTitleView);
    }

    /**
     * Serves both title-bar buttons; a click from any other view does nothing.
     */
    protected class BbsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.sys_header_flright_img) {
                UiHelper.startAddBoard(getActivity());
                EventTracker.getInstance().trackEvent("click_bbs_board_add");
            } else if (id == R.id.img_msg) {
                UiHelper.startMessageCenter(getActivity(), HTApplication.getMsgCounts());
                reportMessageCenterEntry();
            }
        }
    }

    /**
     * Re-reads the counts from HTApplication on each broadcast.
     */
    protected class MsgTipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgCount();
        }
    }

    protected class ClearMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideMsgCount();
        }
    }

    /**
     * Puts the list into its refreshing state; the null check covers broadcasts that arrive before
     * the view exists.
     */
    private class RefreshingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pullListView != null) {
                pullListView.setRefreshing();
            }
        }
    }

    private class AutoRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pullListView != null) {
                pullListView.setRefreshing();
            }
        }
    }

    private class ReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    }

    /**
     * Ignores a zero count or a missing cate extra, which defaults to -1. Otherwise it stores the
     * count, posts it as event 1549 and redraws the list; the cate value only gates the update.
     */
    private class CategoryCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long count = intent.getLongExtra("count", 0);
            long cate = intent.getLongExtra("cate", -1);
            if (count == 0 || cate == -1 || bbsClass == null || classListAdapter == null) {
                return;
            }
            AppPreferences.getInstance().setFollowingMsgCount(count);
            EventNotifyCenter.notifyEvent(ModuleEvents.class, 1549, count);
            classListAdapter.notifyDataSetChanged();
        }
    }

}
