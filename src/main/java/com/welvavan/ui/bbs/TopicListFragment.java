/*
 * Shows the topic list of one forum board, or a board-less list when the category id is 0, with
 * pull-to-refresh and paging. loadTopics asks TopicModule for a page, and the reply comes back
 * through callbackHandler, which merges it into topicInfo.posts. The list adapter reads that same
 * list, so every change to it is followed by notifyDataSetChanged. Other handler methods insert,
 * remove or restyle a just-published pending topic in that list. Sign-in and follow use SignInTask
 * and SubscribeTask, whose replies reach onRequestComplete and onRequestFail, told apart by
 * request type. onCreate registers the handler and three receivers, and onDestroy removes them.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.TagInfo;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.other.UserStatus;
import com.welvavan.data.topic.BbsRegulationInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.UserSignIn;
import com.welvavan.data.topic.UserSignInInfo;
import com.welvavan.data.topic.UserSupplementSignIn;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DataUtils;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ToastUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.http.base.BaseResponse;
import com.welvavan.http.bbs.category.SignInTask;
import com.welvavan.http.bbs.category.SubscribeTask;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.PendingTopicManager;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.topic.Topic2GItemAdapter;
import com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter;
import com.welvavan.pref.GlobalPreferences;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.utils.UtilsMenu.MENU_TOPIC_LIST;
import com.welvavan.utils.SkinUtils;
import com.welvavan.utils.TopicSpanHelper;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.AppPreferences;
import com.welvavan.widget.caseview.CaseView;
import com.welvavan.widget.dialog.SignInDialog;
import com.welvavan.widget.dialog.standard.TitledConfirmDialog;
import com.welvavan.widget.horizontalscroller.ScrollTouchListener;
import com.welvavan.widget.textview.FilterCheckedTextView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;
import com.system.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the header and list controls, and as the callback target of both
 * HTTP tasks. When catId is 0 it runs as a board-less list: follow, sign-in, search, sidebar and
 * post controls are not set up or are hidden.
 */
public class TopicListFragment extends BaseLoadingFragment implements OnClickListener {
    /**
     * loadTopics passes this value as the request tag, and onRecvTopicList accepts only replies
     * whose tag equals the literal "TopicListFragment". The two strings must therefore change
     * together.
     */
    private static final String TAG = "TopicListFragment";

    /**
     * These are keys for the creation arguments and the saved state. The topic list itself is
     * saved under the inline key "topic_info".
     */
    private static final String CAT_ID_KEY = "CAT_ID";
    private static final String TOPIC_CATEGORY_KEY = "TOPIC_CATEGORY";
    private static final String SORT_TYPE_KEY = "SORT_TYPE";

    /**
     * This page size is sent with every list request, for both first pages and load-more pages.
     */
    private static final int PAGE_SIZE = 20;

    private Activity activity;

    protected PullToRefreshListView listView;

    private BaseAdapter adapter;

    private FilterCheckedTextView filterText;
    /**
     * A value of 0 selects the board-less mode used in many branches below. The value comes from
     * the arguments on a fresh start and from saved state on restore.
     */
    private long catId;
    /**
     * A value of 0 means no tag filter. publishTopicSuccess treats 0 as matching any tag of a
     * newly published topic.
     */
    private long tagId;
    /**
     * Holds the paging cursor (start), the remaining-count flag (more) and the posts list. The
     * adapter is built over this same posts list in initListView, so the list must be mutated in
     * place, not replaced, once the view exists.
     */
    private BbsTopic topicInfo = new BbsTopic();
    /**
     * This is cached from message 1042 and read by the post button to decide whether to show the
     * regulation dialog first.
     */
    private BbsRegulationInfo bbsRegulation;
    /**
     * Holds an ordinal of MENU_TOPIC_LIST. It is sent with every request, passed to the adapter,
     * saved and restored, and it picks the filter label in initTitleBar.
     */
    private int sortType = MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal();

    /**
     * This is set to the current time in milliseconds, as text, each time the view is created. It
     * is handed to SignInDialog, and onRecvSupplementSignInInfo shows its toast only for replies
     * carrying this tag.
     */
    private String requestTag;

    protected LoadMoreHelper scrollListener;
    /**
     * The sign-in task is configured with request type 1 and the subscribe task with type 3 in
     * onCreateView, and only for a non-zero catId. onRequestComplete and onRequestFail branch on
     * those numbers.
     */
    private SignInTask signInTask = new SignInTask();
    private SubscribeTask subscribeTask = new SubscribeTask();
    /**
     * Becomes true when the sign-in status says the user signed today or when a sign-in succeeds.
     * SignInResetReceiver sets it back to false.
     */
    boolean signedToday = false;
    /**
     * Holds the category's subscribe type, compared against ESubscribeType ordinals. It starts at
     * Invalid until a category is known.
     */
    private int subscribeType = ESubscribeType.Invalid.ordinal();

    /**
     * This is the last status delivered with message 1798 and may be null. The post button checks
     * it before opening the publish page.
     */
    private UserStatus userStatus;
    private AnimationHelper animationHelper = new AnimationHelper();
    private RelativeLayout headerLayout;
    private LinearLayout darenLayout;
    private LinearLayout signInLayout;
    private TextView signInText;
    private LinearLayout searchLayout;
    private ImageView sidebarButton;
    private RelativeLayout backHeaderLayout;
    private LinearLayout leftTopicLayout;
    /**
     * These are the cached results of a successful sign-in (9618) and of the sign-in details
     * request (9619). Both are passed into SignInDialog.
     */
    private UserSignIn userSignIn;
    private UserSignInInfo signInInfo;
    private TopicCategory topicCategory;

    private TopicListTitle headerTitle;

    private TextView followButton;
    /**
     * toggleFollow flips this before the request is sent. Every failure path flips it back and
     * redraws the follow button.
     */
    private boolean subscribed;
    private View noAttentionView;
    private ImageView returnTopButton;
    private ImageButton msgButton;
    private TextView msgCountText;

    /**
     * These receivers are created and registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver signInResetReceiver;
    private BroadcastReceiver msgCountReceiver;
    private BroadcastReceiver msgHideReceiver;
    private ProgressBar publishProgressBar;

    private Button sysBackButton;
    private Button topicBackButton;
    private ImageButton postButton;

    /**
     * Holds only the tags with a non-zero id from the latest category. It is rebuilt on every
     * setCategory call.
     */
    private List<TagInfo> tagList = new ArrayList<TagInfo>();
    private SidebarListener sidebarListener;
    private TextView publishFailText;

    /**
     * Each method annotated with a message number receives the matching EventNotifyCenter event
     * once the handler is added in onCreate. The handler is removed in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 601)
        public void onRecvTopicList(String tag, boolean succ, final String start, BbsTopic info, long cateId, long tagId) {
            // Replies for another requester, another board or another tag filter are dropped.
            // After filterByTag changes tagId, late replies for the old tag are therefore ignored.
            if (!"TopicListFragment".equals(tag) || cateId != catId || tagId != TopicListFragment.this.tagId) {
                return;
            }

            // The loading state and the pull-to-refresh spinner are cleared before the result is
            // checked, so success and failure both end the spinner.
            setLoadingMode(false);
            listView.onRefreshComplete();

            // On failure a full-page error replaces the list only when nothing is shown yet.
            // Otherwise the current posts stay, load-more is marked failed and a toast is shown.
            if (!succ || adapter == null || info == null || !info.isSucc()) {
                if (DataUtils.isEmpty(topicInfo.posts)) {
                    showLoadFailed();
                } else {
                    scrollListener.onLoadFailed();
                    UiHelper.showToast(activity, "数据请求失败，请下拉刷新重试");
                }
                return;
            }

            refreshPublishFailTip();
            scrollListener.onLoadComplete();

            // Saves the cursor and the more flag that onLoadMore and hasMore use to fetch the next
            // page.
            topicInfo.start = info.start;
            topicInfo.more = info.more;
            // A start of null or "0" means a first page, so the list is rebuilt. Any other cursor
            // appends the page below.
            if (start == null || start.equals("0")) {
                topicInfo.posts.clear();
                if (DataUtils.isEmpty(info.weightAndTopPost)) {
                    topicInfo.posts.addAll(info.posts);
                } else {
                    topicInfo.posts.addAll(info.weightAndTopPost);
                    if (!DataUtils.isEmpty(info.posts)) {
                        info.posts.get(0).setLine(1);
                        topicInfo.posts.addAll(info.posts);
                    }
                }

                // A pending topic for this board is put back into the rebuilt list. It goes before
                // the first post that is neither notice nor weighted, and that post's line becomes
                // 0. If there is no such post, it goes at the end. Example: [notice, weighted, A,
                // B] gives index 2 and becomes [notice, weighted, pending, A, B].
                if (PendingTopicManager.getInstance().hasPendingTopic()
                        && PendingTopicManager.getInstance().getPendingCatId() == catId) {
                    TopicItem item = PendingTopicManager.getInstance().getTopicItem();
                    if (item != null) {
                        // insert pending topic refresh UI
                        int index = -1;
                        for (int i = 0; i < DataUtils.size(topicInfo.posts); i++) {
                            TopicItem topicItem = topicInfo.posts.get(i);
                            if (!topicItem.isNotice() && !topicItem.isWeight()) {
                                index = i;
                                topicItem.setLine(0);
                                break;
                            }
                        }
                        if (-1 != index) {
                            topicInfo.posts.add(index, item);
                        } else {
                            topicInfo.posts.add(topicInfo.posts.size(), item);
                        }
                    }
                }

                // In the board-less list the empty hint depends only on info.posts. A page with
                // pinned posts but no ordinary posts still shows the hint.
                if (catId == 0 && DataUtils.isEmpty(info.posts)) {
                    noAttentionView.setVisibility(View.VISIBLE);
                } else {
                    noAttentionView.setVisibility(View.GONE);
                }
            } else {
                // Later pages are appended as they arrive, with no check for posts that are
                // already in the list.
                topicInfo.posts.addAll(info.posts);
            }

            showContent();
            adapter.notifyDataSetChanged();

            // Any page that carries a category refreshes the header, the follow state and the
            // sidebar tags.
            if (info.category != null) {
                setCategory(info.category);
            }

            // For the board-less list, a successful load resets the stored following-message count
            // to 0 and sends event 1549 with 0.
            if (catId == 0) {
                AppPreferences.getInstance().setFollowingMsgCount(0);
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1549, 0);
            }
        }

        // Uses the same insertion rule as the refresh path: the item goes before the first
        // ordinary post, or at the end. Only the board is checked here, not the tag or the sort
        // order.
        @EventNotifyCenter.MessageHandler(message = 606)
        public void showTopicPreEffect(TopicItem item, long catId) {
            if (item != null && TopicListFragment.this.catId == catId) {
                int index = -1;
                for (int i = 0; i < topicInfo.posts.size(); i++) {
                    TopicItem topicItem = topicInfo.posts.get(i);
                    if (!topicItem.isNotice() && !topicItem.isWeight()) {
                        index = i;
                        topicItem.setLine(0);
                        break;
                    }
                }
                if (-1 != index) {
                    topicInfo.posts.add(index, item);
                } else {
                    topicInfo.posts.add(topicInfo.posts.size(), item);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 607)
        public void removeTopicPreEffect(TopicItem item, long catId) {
            if (item != null && TopicListFragment.this.catId == catId) {
                refreshPublishFailTip();
                boolean flag = topicInfo.posts.remove(item);
                if (flag) {
                    for (int i = 0; i < topicInfo.posts.size(); i++) {
                        TopicItem topicItem = topicInfo.posts.get(i);
                        if (!topicItem.isNotice() && !topicItem.isWeight()) {
                            topicItem.setLine(1);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // The published item is kept only if it fits the current view. It is removed under essence
        // sorting, or when a non-zero tag filter differs from the item's tag. Example: filter 5
        // with item tag 7 is removed, while filter 0 keeps any tag.
        @EventNotifyCenter.MessageHandler(message = 9714)
        public void publishTopicSuccess(TopicItem item, long catId, long tagId) {
            if (item != null && TopicListFragment.this.catId == catId) {
                if (sortType == MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal() ||
                        (TopicListFragment.this.tagId != 0 && TopicListFragment.this.tagId != tagId)) {
                    // remove pending topic refresh UI
                    boolean flag = topicInfo.posts.remove(item);
                    if (flag) {
                        for (int i = 0; i < topicInfo.posts.size(); i++) {
                            TopicItem topicItem = topicInfo.posts.get(i);
                            if (!topicItem.isNotice() && !topicItem.isWeight()) {
                                topicItem.setLine(1);
                                break;
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        // The bar is shown and updated while current is below total and hidden when current equals
        // total. Values with current above total are ignored. Example: 3 of 10 shows 30%.
        @EventNotifyCenter.MessageHandler(message = 9713)
        public void showPublishTopicProgress(int current, int total){
            Logger.v(TAG, "current: " + current + "total: " + total);
            if (current <= total) {
                publishProgressBar.setVisibility(View.VISIBLE);
                publishProgressBar.setMax(total);
                publishProgressBar.setProgress(current);
                if (current == total) {
                    publishProgressBar.setVisibility(View.GONE);
                }
            }
        }

        // The status is stored whatever succ says, so it may become null. canPublishTopic treats a
        // null status as allowed.
        @EventNotifyCenter.MessageHandler(message = 1798)
        public void onRecvUserInfo(long userId, boolean succ, UserStatus info) {
            userStatus = info;
        }

        // The state dialog opens only when a non-null status forbids publishing.
        @EventNotifyCenter.MessageHandler(message = 1800)
        public void onReceUserStatusInfo(UserStatus info) {
            if (info != null && !canPublishTopic(info)) {
                UserStateDialog.showUserStateDialog(getActivity(), info.state, info.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1801)
        public void onRecvUserStatusError() {
            UiHelper.showToast(activity, "主题发送失败，已保存至草稿箱");
        }

        // Removes the first post whose id matches, found by a linear scan. Nothing happens when
        // the list is empty or no post matches.
        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onRecvTopicDeleted(long postId) {
            if (!DataUtils.isEmpty(topicInfo.posts)) {
                TopicItem item = null;
                for (TopicItem topicItem : topicInfo.posts) {
                    if (postId == topicItem.getPostID()) {
                        item = topicItem;
                        break;
                    }
                }
                if (item != null) {
                    topicInfo.posts.remove(item);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // After login, the sign-in status is queried again for the new user id. The regulation tip
        // is fetched if it has not been accepted yet.
        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            signInTask.setUserId(AccountManager.getInstance().getUserid());
            signInTask.execute();

            if (!AppPreferences.getInstance().isBbsRegulation()) {
                TopicModule.getInstance().requestBbsRegulationTipInfo();
            }
        }

        // Only replies for this board count. The sign-in button, disabled in onClick while the
        // request runs, is re-enabled first whatever the outcome.
        @EventNotifyCenter.MessageHandler(message = 9618)
        public void onReveSignInInfo(long cat_id, UserSignIn info) {
            if (catId == cat_id) {
                signInLayout.setClickable(true);
                if (info != null && info.isSucc()) {
                    userSignIn = info;
                    showSignInDialog();
                    // The label switches to "signed" only the first time; later successes just
                    // reopen the dialog.
                    if (!signedToday) {
                        signInText.setText(R.string.signed);
                        signedToday = true;
                    }
                } else if (info != null) {
                    UiHelper.showToast(activity, info.msg);
                } else {
                    UiHelper.showToast(activity, "网络问题，请重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9619)
        public void onRecvUserSignInInfo(UserSignInInfo info) {
            if (info != null && info.isSucc()) {
                signInInfo = info;
            }
        }

        // A successful supplement sign-in clears the pending-cost fields and copies the new streak
        // into both cached objects, so a reopened dialog shows the new values. The toast is shown
        // only when the reply's tag matches this fragment's requestTag.
        @EventNotifyCenter.MessageHandler(message = 9621)
        public void onRecvSupplementSignInInfo(boolean success, String tag, UserSupplementSignIn info) {
            if (success && signInInfo != null) {
                signInInfo.cutDays = 0;
                signInInfo.afterComplete = 0;
                signInInfo.payCredits = 0;
                signInInfo.continueDays = info.continueDays;
                if (userSignIn != null) {
                    userSignIn.continueDays = info.continueDays;
                }
            }

            if (tag.equals(requestTag)) {
                if (success) {
                    String message = getString(R.string.supplement_sign_in_success);
                    if (DataUtils.isNotEmptyText(info.msg)) {
                        message = info.msg;
                    }
                    ToastUtils.showToast(message);
                } else {
                    String message = getString(R.string.supplement_sign_in_fail);
                    if (info != null && DataUtils.isNotEmptyText(info.msg)) {
                        message = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                    }
                    ToastUtils.showToast(message);
                }
            }
        }

        // Only a successful reply replaces the cached rules, so a failure keeps the previous
        // value.
        @EventNotifyCenter.MessageHandler(message = 1042)
        public void onRecvBbsRegulationInfo(boolean suss, BbsRegulationInfo info) {
            if (suss) {
                bbsRegulation = info;
            }
        }
    };

    /**
     * The category id travels in the arguments and is read in onCreate on a fresh start.
     */
    public static TopicListFragment newInstance(long catId) {
        TopicListFragment f = new TopicListFragment();
        Bundle args = new Bundle();
        args.putLong(CAT_ID_KEY, catId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is registered here, before onCreateView sends the first list request, so the
        // reply has a receiver.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        activity = getActivity();

        msgCountReceiver = new MsgCountReceiver();
        msgHideReceiver = new MsgHideReceiver();
        signInResetReceiver = new SignInResetReceiver();
        BroadcastRegistry.registerMsgTipReceiver(msgCountReceiver);
        BroadcastRegistry.registerClearMsgReceiver(msgHideReceiver);
        BroadcastRegistry.registerSignInResetReceiver(signInResetReceiver);

        // A fresh start reads the arguments, and a restore reads saved state. On low-memory
        // devices "topic_info" was never saved, so topicInfo comes back null and is replaced just
        // below.
        if (savedInstanceState == null) {
            catId = getArguments().getLong(CAT_ID_KEY, 0);
        } else {
            catId = savedInstanceState.getLong(CAT_ID_KEY, 0);
            topicInfo = savedInstanceState.getParcelable("topic_info");
            topicCategory = savedInstanceState.getParcelable(TOPIC_CATEGORY_KEY);
            sortType = savedInstanceState.getInt(SORT_TYPE_KEY, MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
        }

        if (topicInfo == null) {
            topicInfo = new BbsTopic();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_topic_list_board, container, false);

        // Shows the back header only for the board-less list. This relies on backHeaderLayout and
        // leftTopicLayout from initTitleBar already being set.
        updateHeaderVisibility(catId == 0);

        // A new request tag is made each time the view is created. Supplement sign-in replies
        // tagged by an older view then no longer produce toasts.
        requestTag = System.currentTimeMillis() + "";

        headerTitle = new TopicListTitle(activity);
        headerLayout = (RelativeLayout)headerTitle.findViewById(R.id.rly_header);
        headerLayout.setOnClickListener(this);

        // The board-only header controls and both tasks are set up only here. For catId 0 these
        // fields stay null.
        if (catId != 0) {
            followButton = (TextView)headerTitle.findViewById(R.id.ic_add_class);
            followButton.setOnClickListener(this);

            darenLayout = (LinearLayout)headerTitle.findViewById(R.id.btn_daren);
            darenLayout.setOnClickListener(this);

            signInLayout = (LinearLayout)headerTitle.findViewById(R.id.btn_signin);
            signInText = (TextView)headerTitle.findViewById(R.id.tv_signin);
            signInLayout.setOnClickListener(this);

            searchLayout = (LinearLayout)headerTitle.findViewById(R.id.btn_search);
            searchLayout.setOnClickListener(this);

            signInTask.setRequestType(1);
            signInTask.setCatId(catId);
            signInTask.setUserId(AccountManager.getInstance().getUserid());
            signInTask.setCallback(this);
            // The sign-in status query runs only for a logged-in user. Its reply arrives in
            // onRequestComplete as request type 1.
            if(AccountManager.getInstance().isLogin()) {
                signInTask.execute();
            }

            subscribeTask.setRequestType(3);
            subscribeTask.setCallback(this);
        }

        initListView(v);

        EventTracker.getInstance().setCategoryId(String.valueOf(catId));

        returnTopButton = (ImageView)v.findViewById(R.id.btn_top);
        returnTopButton.setOnClickListener(this);

        sidebarButton = (ImageView)v.findViewById(R.id.btn_sidebar);
        sidebarButton.setOnClickListener(this);
        sidebarButton.setVisibility(catId == 0 ? View.GONE : View.VISIBLE);

        publishProgressBar = (ProgressBar)v.findViewById(R.id.pb_publishing_topic);

        noAttentionView = v.findViewById(R.id.rly_show_no_attention);

        // A fresh view, or a low-memory device whose posts were not saved, loads the first page.
        // Otherwise the restored posts and category are shown again without a network request.
        if (savedInstanceState == null || DeviceUtils.isLowMemoryDevice()) {
            showLoading();
            loadTopics("0");
        } else {
            if (topicCategory != null) {
                headerTitle.setTopicCategory(topicCategory);
                subscribed = topicCategory.getIsSubscribe() == 1;
                updateSubscribeView();
            }
        }

        // 主动请求bbs版规提示信息
        if (0 != catId && AccountManager.getInstance().isLogin() && !AppPreferences.getInstance().isBbsRegulation()) {
            TopicModule.getInstance().requestBbsRegulationTipInfo();
        }

        return v;
    }

    /**
     * When on is true, the back header is shown and the left topic layout hidden; when false, the
     * reverse.
     */
    private void updateHeaderVisibility(boolean on) {
        backHeaderLayout.setVisibility(on ? View.VISIBLE : View.GONE);
        leftTopicLayout.setVisibility(on ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);

        titleBar.setLeftLayout(R.layout.include_topiclist_titlebar_left);
        titleBar.setRightLayout(R.layout.include_topiclist_titlebar_right);

        backHeaderLayout = (RelativeLayout) titleBar.findViewById(R.id.rl_header_back);
        sysBackButton = (Button)titleBar.findViewById(R.id.sys_header_back);
        sysBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        leftTopicLayout = (LinearLayout) titleBar.findViewById(R.id.ll_topic_left);
        topicBackButton = (Button) titleBar.findViewById(R.id.topic_back);
        topicBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        filterText = (FilterCheckedTextView) titleBar.findViewById(R.id.filter_tv);
        String filterTxt;
        if (sortType == MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
            filterTxt = activity.getString(R.string.filter_createtime);
        } else if (sortType == MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
            filterTxt = activity.getString(R.string.filter_essence);
        } else {
            filterTxt = activity.getString(R.string.filter_activetime);
        }
        filterText.setText(filterTxt);
        filterText.setFilterColor(UtilsMenu.getFilterTextColor(getActivity()));
        // Choosing a filter stores the index as the new sort type, gives it to the adapter, shows
        // the refresh indicator and reloads from the first page.
        filterText.setOnFilterSelectedListener(new FilterCheckedTextView.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(int index) {
                sortType = index;
                applySortType(index);
                listView.setRefreshing();
                loadTopics("0");

                reportFilterClick(index);
            }
        });

        msgCountText = (TextView) titleBar.findViewById(R.id.tv_msg);
        msgButton = (ImageButton) titleBar.findViewById(R.id.img_msg);
        msgButton.setVisibility(View.VISIBLE);
        // Opens the message center with the current counts, then records which entry event
        // applies.
        msgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.startMessageCenter(activity, HTApplication.getMsgCounts());
                openMessageCenter();
            }
        });

        postButton = (ImageButton)titleBar.findViewById(R.id.sys_header_flright_img);
        postButton.setVisibility(catId == 0 ? View.GONE : View.VISIBLE);
        postButton.setImageDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.drawableTitlePost));
        // Tapping post goes down a chain of checks. A logged-out user is sent to login, and
        // nothing happens while a topic is pending. A status that forbids posting shows the state
        // dialog. A rules tip that must be shown and is not yet accepted opens the rules dialog
        // first. Otherwise the publish page opens.
        postButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.getInstance().isLogin()) {
                    UiHelper.startLogin(activity);
                } else {
                    if (!PendingTopicManager.getInstance().hasPendingTopic()) {
                        if (userStatus != null && !canPublishTopic(userStatus)) {
                            UserStateDialog.showUserStateDialog(getActivity(), userStatus.state, userStatus.msg);
                        } else {
                            if (bbsRegulation != null && bbsRegulation.isShowBbsRegulationTip()
                                    && !AppPreferences.getInstance().isBbsRegulation()) {
                                final TitledConfirmDialog dialog = new TitledConfirmDialog(activity);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setTitle(activity.getString(R.string.bbs_regulation));
                                dialog.setTitleTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                dialog.setMessage(bbsRegulation.announceText);
                                dialog.setConfirmText(activity.getString(R.string.user_confirm));
                                dialog.setCallback(new TitledConfirmDialog.TitledConfirmListener() {

                                    // Confirming records acceptance and cancels the delayed task
                                    // before opening the publish page, so the read event is
                                    // tracked only when the user did not confirm within 5 seconds.
                                    @Override
                                    public void onConfirm() {
                                        AppPreferences.getInstance().setBbsRegulation(true);
                                        ApplicationHolder.getInstance().getMainHandler().removeCallbacks(hideRegulationTask);
                                        dialog.dismiss();
                                        openPublishPage();
                                    }
                                });
                                dialog.showDialog();

                                EventTracker.getInstance().trackEvent("show_bbs_regulation");
                                ApplicationHolder.getInstance().getMainHandler().postDelayed(hideRegulationTask, 5000);
                            } else {
                                openPublishPage();
                            }
                        }
                    }
                }
            }
        });

        publishFailText = (TextView) titleBar.findViewById(R.id.tv_publish_topic_fail);
        // Draws the message badge as soon as the title bar exists.
        refreshMsgCount();
    }

    private void openPublishPage() {
        UiHelper.startPublishTopic(activity, catId);
    }

    /**
     * Publishing is allowed by default. It can be denied only by a successful status for a
     * logged-in user whose flag forbids it.
     */
    private boolean canPublishTopic(UserStatus status) {
        boolean canPost = true;
        if (status != null && status.isSucc() && AccountManager.getInstance().isLogin()) {
            canPost = status.isAllowPublishTopic();
        }
        return canPost;
    }

    /**
     * Only records an analytics event. It runs 5 seconds after the rules dialog opens, unless
     * confirming removed it.
     */
    private Runnable hideRegulationTask = new Runnable() {
        @Override
        public void run() {
            EventTracker.getInstance().trackEvent("read_bbs_regulation");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (AccountManager.getInstance().isLogin())
            ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());

        refreshPublishFailTip();
    }

    /**
     * The failure tip shows only when the global flag is set and a board is open. The board-less
     * list always hides it.
     */
    private void refreshPublishFailTip() {
        boolean hasFailed = GlobalPreferences.getInstance().getBoolean("show_publish_topic_fail_tip", false);
        if (!hasFailed || catId == 0) {
            publishFailText.setVisibility(View.GONE);
        } else {
            publishFailText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the tracking event by whether system plus reply counts are above 0. Null counts use
     * the no-notification event.
     */
    private void openMessageCenter() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        if (msgCounts != null && msgCounts.getSys() + msgCounts.getReply() > 0) {
            EventTracker.getInstance().trackEvent("enter_message_center_by_notification_and_red_tip");
        } else {
            EventTracker.getInstance().trackEvent("enter_message_center_with_no_notification_and_red_tip");
        }
    }

    /**
     * Maps the filter index to an event, and any index other than active time or essence counts as
     * publish time.
     */
    private void reportFilterClick(int index) {
        if (index == MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal()) {
            EventTracker.getInstance().trackEvent("click_topic_list_filter_comment_time");
        } else if (index == MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
            EventTracker.getInstance().trackEvent("click_topic_list_filter_digest");
        } else  {
            EventTracker.getInstance().trackEvent("click_topic_list_filter_publish_time");
        }
    }

    @Override
    protected void onUpdateTitleBarTheme() {
        super.onUpdateTitleBarTheme();
        if (SkinUtils.isThemeEnabled()) {
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            SkinUtils.applySkinIcon(getActivity(), msgButton, R.drawable.ic_title_msg);

            filterText.setBackgroundResource(R.drawable.sl_title_bar_button);
            filterText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.sl_topic_order_spinner), null);
            SkinUtils.applySkinDrawable(getActivity(), filterText.getCompoundDrawables()[2]);

            postButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            SkinUtils.applySkinIcon(getActivity(), postButton, R.drawable.ic_post);

            sysBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            sysBackButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            SkinUtils.applySkinDrawable(getActivity(), sysBackButton.getCompoundDrawables()[0]);
            topicBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            topicBackButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_nav_back), null, null, null);
            SkinUtils.applySkinDrawable(getActivity(), topicBackButton.getCompoundDrawables()[0]);
        } else {
            filterText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTopicSpinner), null);
            filterText.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));

            sysBackButton.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
            sysBackButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));
            topicBackButton.setCompoundDrawablesWithIntrinsicBounds(
                    ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
            topicBackButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));

            postButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitlePost));
            postButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));

            msgButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));
        }
    }

    /**
     * The board header is added only for a real board, and the adapter is built over
     * topicInfo.posts. The board-less list gives the adapter the create-time sort, while requests
     * still send sortType.
     */
    private void initListView(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.list);
        if (catId != 0) {
            listView.getRefreshableView().addHeaderView(headerTitle);
        }
        // The raw cast requires topicInfo.posts to be an ArrayList at runtime, or it throws
        // ClassCastException.
        adapter = TopicSpanHelper.createTopicAdapter(activity, (ArrayList) topicInfo.posts);
        if (0 == catId) {
            applySortType(MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal());
        } else {
            applySortType(sortType);
        }
        // Pulling down always reloads from the first page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTopics("0");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
                // The item comes from the adapter of the list itself, which accounts for header
                // positions. A header tap yields a null item and is ignored.
                TopicItem data = (TopicItem) adapter.getAdapter().getItem(pos);
                if (data != null) {
                    data.setCategoryName(topicCategory == null ? "" : topicCategory.getTitle());
                    // Posts with a negative id do not open a detail page, though the category name
                    // has already been set on them.
                    if (data.getPostID() < 0) {
                        return;
                    }

                    reportTopicClick(data);
                    boolean isVideoPost = false;
                    // Any non-empty voice field makes the detail page open in its video form.
                    if (!DataUtils.isEmptyText(data.getVoice())) {
                        isVideoPost = true;
                    }
                    UiHelper.startTopicDetail(activity, data.getPostID(), isVideoPost);

                    if (data != null && data.getCategory() != null) {
                        EventTracker.getInstance().trackCategory(data.getCategory().getCategoryID());
                    } else {
                        EventTracker.getInstance().trackCategory(0);
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        // LoadMoreHelper also serves as the scroll listener. A load-more continues from the saved
        // cursor, falling back to "0", and more pages exist while more is above 0.
        scrollListener = new LoadMoreHelper(listView.getRefreshableView());
        scrollListener.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                String start = "0";
                if (topicInfo != null && topicInfo.start != null) {
                    start = topicInfo.start;
                }
                loadTopics(start);
            }

            @Override
            public boolean hasMore() {
                if (topicInfo == null) {
                    scrollListener.onLoadComplete();
                    return false;
                }
                return topicInfo.more > 0;
            }
        });
        listView.setOnScrollListener(scrollListener);

        // Scrolling up shows the return-to-top button once the first visible row is beyond 1 and
        // hides it again at row 0. Scrolling down hides it. Example: going up at row 5 shows it.
        listView.getRefreshableView().setOnTouchListener(new ScrollTouchListener(activity) {
            @Override
            public void onScrollUp() {
                if (returnTopButton.getVisibility() == View.VISIBLE && listView.getRefreshableView().getFirstVisiblePosition() < 1) {
                    animationHelper.hideWithAnimation(returnTopButton, 500, 0);
                }
                if (listView.getRefreshableView().getFirstVisiblePosition() > 1
                    && returnTopButton.getVisibility() != View.VISIBLE) {
                    returnTopButton.setVisibility(View.VISIBLE);
                    animationHelper.showWithAnimation(returnTopButton, 500, 0);
                }
            }

            @Override
            public void onScrollDown() {
                if (returnTopButton.getVisibility() == View.VISIBLE) {
                    returnTopButton.setVisibility(View.INVISIBLE);
                    animationHelper.hideWithAnimation(returnTopButton, 500, 0);
                }
            }
        });
    }

    /**
     * Only these two adapter types take a sort type; any other adapter ignores it.
     */
    private void applySortType(int sortType) {
        if (adapter instanceof TopicWifiItemAdapter) {
            ((TopicWifiItemAdapter)adapter).setSortType(sortType);
        } else if (adapter instanceof Topic2GItemAdapter) {
            ((Topic2GItemAdapter)adapter).setSortType(sortType);
        }
    }

    /**
     * A notice is counted as a notice even when it is also weighted, because that check comes
     * first.
     */
    private void reportTopicClick(TopicItem data) {
        if (data.isNotice()) {
            EventTracker.getInstance().trackEvent("click_topic_list_notice_item");
        } else if (data.isWeight()) {
            EventTracker.getInstance().trackEvent("click_topic_list_stickied_item");
        } else {
            EventTracker.getInstance().trackEvent("click_topic_list_common_item");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(CAT_ID_KEY, catId);
        if (!DeviceUtils.isLowMemoryDevice()) {
            outState.putParcelable("topic_info", topicInfo);
        }
        outState.putParcelable(TOPIC_CATEGORY_KEY, topicCategory);
        outState.putInt(SORT_TYPE_KEY, sortType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);

        if (msgCountReceiver != null) {
            BroadcastRegistry.unregisterReceiver(msgCountReceiver);
            msgCountReceiver = null;
        }
        if (msgHideReceiver != null) {
            BroadcastRegistry.unregisterReceiver(msgHideReceiver);
            msgHideReceiver = null;
        }
        if (signInResetReceiver != null) {
            BroadcastRegistry.unregisterReceiver(signInResetReceiver);
            signInResetReceiver = null;
        }
    }

    /**
     * Only RESULT_OK shows the refresh indicator. The request code is ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                listView.setRefreshing();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_add_class) {
            EventTracker.getInstance().trackEvent("click_topic_list_follow_board");
            toggleFollow();
        }else if (id == R.id.rly_header) {
            EventTracker.getInstance().trackEvent("click_topic_list_rule_page");
            UiHelper.startCategoryRules(activity, catId);
        } else if (id == R.id.btn_daren) {
            EventTracker.getInstance().trackEvent("click_topic_list_daren_center");
            UiHelper.startDarenCenter(activity, catId);
        } else if (id == R.id.btn_signin) {
            // A cached sign-in result just reopens the dialog, fetching details if they are
            // missing. Otherwise the button is disabled until onReveSignInInfo answers, and the
            // sign-in and its details are requested together.
            if (!AccountManager.getInstance().isLogin()) {
                UiHelper.startLogin(activity);
            } else {
                // execute sign action
                if (!signedToday) {
                    EventTracker.getInstance().trackSignIn(catId);
                    EventTracker.getInstance().trackEvent("click_topic_list_sign");
                }
                if (userSignIn != null) {
                    // already sign in today
                    showSignInDialog();
                    if (null == signInInfo) {
                        TopicModule.getInstance().requestUserSignInInfo();
                    }
                } else {
                    // just sign in today
                    signInLayout.setClickable(false);
                    TopicModule.getInstance().requestUserSignIn(catId);

                    TopicModule.getInstance().requestUserSignInInfo();
                }
            }
        } else if (id == R.id.btn_top) {
            // Shows the refresh indicator and hides the return-to-top button with an animation.
            listView.setRefreshing();
            animationHelper.hideWithAnimation(returnTopButton, 500, 0);
            EventTracker.getInstance().trackEvent("click_topic_list_back_to_top");
        } else if (id == R.id.btn_sidebar) {
            // sidebarListener is the host activity, set in onAttach.
            sidebarListener.openSidebar();
            EventTracker.getInstance().trackEvent("click_topic_list_slide_bar_button");
        } else if (id == R.id.btn_search) {
            if(!AccountManager.getInstance().isLogin()){
                UiHelper.startLogin(activity);
            } else if (topicCategory != null){
                // Search is refused when the user's level is below the category's isSearch value.
                // Example: level 3 against isSearch 5 shows the dialog; level 5 opens search.
                if (AccountManager.getInstance().getLevel() < topicCategory.getIsSearch()) {
                    String msg = "抱歉！目前搜索只对" + topicCategory.getIsSearch() + "级以上的葫芦娃开放。";
                    UiHelper.showMessageDialog(activity, msg);
                } else {
                    EventTracker.getInstance().trackSearchCategory(catId);
                    EventTracker.getInstance().trackEvent("click_topic_list_search");
                    EventTracker.getInstance().trackEvent("enter_topic_search_page");
                    UiHelper.startTopicSearch(activity, catId);
                }
            }
        }
    }

    /**
     * The new tag must be set before loading, because replies for the previous tag are then
     * dropped by onRecvTopicList.
     */
    public void filterByTag(long tid) {
        tagId = tid;
        listView.setRefreshing();
        loadTopics("0");
    }

    /**
     * An empty or null cursor is treated as a first-page load.
     */
    private void loadTopics(String start) {
        if (DataUtils.isEmptyText(start)) {
            start = "0";
        }
        TopicModule.getInstance().requestTopicListByTag(TAG, catId, tagId, sortType, start, PAGE_SIZE);
    }

    /**
     * Compared only by ordinal with the category's int value, so the order of these constants must
     * stay as it is.
     */
    enum ESubscribeType {
        Invalid,
        ALWAYS,
        DEFAULT_NO,
        DEFAULT_YES
    }

    /**
     * The follow button is visible only for a logged-in user with a known category whose subscribe
     * type is DEFAULT_NO or DEFAULT_YES and who is not yet subscribed.
     */
    private void updateSubscribeView() {
        if (AccountManager.getInstance().isLogin() && topicCategory != null) {
            subscribeType = topicCategory.getSubscribeType();
            if (subscribeType == ESubscribeType.Invalid.ordinal() ||
                    subscribeType == ESubscribeType.ALWAYS.ordinal()) {
                followButton.setVisibility(View.INVISIBLE);
            } else {
                if (subscribed) {
                    followButton.setVisibility(View.INVISIBLE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            followButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The state is flipped at once and the button disabled until the subscribe reply arrives.
     * onRequestComplete or onRequestFail re-enables it.
     */
    private void toggleFollow() {
        subscribed = !subscribed;
        followButton.setClickable(false);
        subscribeTask.setSubscribed(subscribed);
        subscribeTask.setCatId(catId);
        subscribeTask.execute();
    }

    @Override
    public void onRequestStart(BaseResponse Task) {
        super.onRequestStart(Task);
    }

    /**
     * A failed subscribe request re-enables the button and reverts the flip made in toggleFollow.
     */
    @Override
    public void onRequestFail(BaseResponse data) {
        super.onRequestFail(data);

        if (data.getRequestType() == 3) {
            followButton.setClickable(true);
            subscribed = !subscribed;
            updateSubscribeView();
        }
    }

    /**
     * Lets outside code set the follow state and redraw the button.
     */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
        updateSubscribeView();
    }

    /**
     * A status of 1 is success. Type 1 sets the sign-in label from the task's signed-today flag,
     * and type 3 confirms the follow or unfollow with a toast.
     */
    @Override
    public void onRequestComplete(BaseResponse info) {
        super.onRequestComplete(info);

        if (info.getStatus() == 1) {
            if (info.getRequestType() == 1) {
                if (signInTask.isSignedToday()) {
                    signedToday = true;
                    signInLayout.setClickable(true);
                    signInText.setText(R.string.signed);
                } else {
                    signInLayout.setClickable(true);
                    signInText.setText(R.string.signin);
                }
            } else if (info.getRequestType() == 3) {
                if (subscribed) {
                    UiHelper.showSuccessToast(activity, "关注成功");
                    followButton.setVisibility(View.INVISIBLE);
                } else {
                    UiHelper.showSuccessToast(activity, "已取消关注");
                }
                followButton.setClickable(true);
            }
        } else {
            // Any other status shows a mapped error message, and a subscribe reply also reverts
            // the optimistic flip.
            UiHelper.showToast(activity, ErrorMessageUtils.getErrorMessage(info.getErrorCode(), info.getErrorMessage()));
            if (info.getRequestType() == 3) {
                followButton.setClickable(true);
                subscribed = !subscribed;
                updateSubscribeView();
            }
        }
    }

    /**
     * Highlights a full-width band starting 48dp below the post button's top and 106dp tall.
     * Example: button top at 100px on a 2x screen gives a band from 196px to 408px.
     */
    private void showGuide() {
        int[] location = new int[2];
        postButton.getLocationInWindow(location);
        int startY = location[1] + DisplayUtils.dpToPx(activity, 48);
        RectF rect = new RectF(0, startY, DisplayUtils.getScreenWidth(activity),
                startY + DisplayUtils.dpToPx(activity, 106));
        new CaseView(activity).addRectStep(rect, R.drawable.img_guide_forum).show();
    }

    /**
     * The host activity must implement this interface. onAttach casts it and fails with
     * ClassCastException otherwise.
     */
    public interface SidebarListener {
        public void openSidebar();
        public void setTagList(List<Long> ids, List<String> titles);
        public void setSearchLevel(int level);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sidebarListener = (SidebarListener) activity;
        this.activity = activity;
    }

    private void hideMsgCount() {
        if (msgCountText != null) {
            this.msgCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the badge when counts are null or 0, and caps the text. Example: 150 shows "99+",
     * while 7 shows "7".
     */
    protected void refreshMsgCount() {
        if (msgCountText != null) {
            MsgCounts msg = HTApplication.getMsgCounts();
            long msgAll = msg == null ? 0 : msg.getAll();
            if (msgAll > 0) {
                msgCountText.setVisibility(View.VISIBLE);
                if (msgAll > 99) {
                    msgCountText.setText("99+");
                } else {
                    msgCountText.setText(String.valueOf(msg.getAll()));
                }
            } else {
                msgCountText.setVisibility(View.GONE);
            }
        }
    }

    private class MsgCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMsgCount();
        }
    }

    private class MsgHideReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            hideMsgCount();
        }
    }

    /**
     * Clears only the signed flag and the label; userSignIn and signInInfo keep their cached
     * values.
     */
    private class SignInResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            signedToday = false;
            if (signInText != null) {
                signInText.setText(R.string.signin);
            }
        }
    }

    /**
     * Needs userSignIn to be set. When already signed or on the first sign-in of the day, the full
     * dialog opens; otherwise a message reports the experience gained.
     */
    public void showSignInDialog() {
        if (signedToday || userSignIn.isFirstSignToday()) {
            SignInDialog dlg = new SignInDialog(activity, requestTag, catId, userSignIn, signInInfo);
            dlg.show();
        } else {
            UiHelper.showMessageDialog(activity, String.format(Locale.getDefault(), "签到成功！增加%d经验值！",
                userSignIn.experienceVal));
        }
    }

    /**
     * Refreshes the header and follow state from the category. The sidebar gets every tag,
     * including id 0, while tagList keeps only the non-zero ones. The first-visit guide is shown
     * once, then the flag is cleared.
     */
    private void setCategory(TopicCategory tc) {
        tagList.clear();
        topicCategory = tc;
        headerTitle.setTopicCategory(tc);
        subscribed = topicCategory.getIsSubscribe() == 1;
        updateSubscribeView();

        if (tc.getTags() != null && tc.getTags().size() > 0) {
            List<String> list = new ArrayList<String>();
            List<Long> idList = new ArrayList<Long>();
            TagInfo data = null;
            for (int i = 0; i < tc.getTags().size(); i++) {
                data = tc.getTags().get(i);
                list.add(data.getName());
                idList.add(data.getID());
                if (0 != data.getID()) {
                    tagList.add(data);
                }
            }
            sidebarListener.setTagList(idList, list);
        } else {
            sidebarListener.setTagList(null, null);
        }
        sidebarListener.setSearchLevel(tc.getIsSearch());

        if(AppPreferences.getInstance().isFirstBbsForum()){
            showGuide();
            AppPreferences.getInstance().setFirstBbsForum(false);
        }
    }

    /**
     * Retrying after a load error reloads the first page and, when logged in, the sign-in status
     * and the rules tip.
     */
    @Override
    protected void onReload() {
        super.onReload();
        loadTopics("0");
        if(AccountManager.getInstance().isLogin()) {
            signInTask.setUserId(AccountManager.getInstance().getUserid());
            signInTask.execute();
        }

        // 主动请求bbs版规提示信息
        if (0 != catId && AccountManager.getInstance().isLogin() && !AppPreferences.getInstance().isBbsRegulation()) {
            TopicModule.getInstance().requestBbsRegulationTipInfo();
        }
    }

    /**
     * A themeable adapter is registered so its rows are re-themed along with the title bar, header
     * and floating buttons listed in the chain.
     */
    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        if (adapter != null && adapter instanceof Themeable) {
            ColorfulSetter colorfulSetter = new ColorfulSetter(listView.getRefreshableView());
            colorfulSetter.setAdapter((Themeable) adapter);
            builder.addSetter(colorfulSetter);
        }
        builder.setBackgroundColor(android.R.id.content, R.attr.backgroundDefault)
                .setBackgroundColor(mTitleBar, R.attr.backgroundTitleBar)
                .setCompoundDrawable((TextView)leftTopicLayout.findViewById(R.id.topic_back), R.attr.drawableTitleBack, 1)
                .setTextColor(filterText, android.R.attr.textColorPrimaryInverse)
                .setCompoundDrawable(filterText, R.attr.drawableTopicSpinner, 2)
                .setImageDrawable(postButton, R.attr.drawableTitlePost)
                .setImageDrawable(msgButton, R.attr.drawableTitleMsg)
                .addThemeView(headerTitle)
                .setBackgroundDrawable(headerLayout, R.attr.listSelector)
                .setImageDrawable(returnTopButton, R.attr.drawableReturnTop)
                .setImageDrawable(sidebarButton, R.attr.drawableRightSidebar);
    }

    @Override
    protected void onThemeChanged(int themeId) {
        // Redraws the rows so they pick up the new theme.
        super.onThemeChanged(themeId);
        adapter.notifyDataSetChanged();
    }

}
