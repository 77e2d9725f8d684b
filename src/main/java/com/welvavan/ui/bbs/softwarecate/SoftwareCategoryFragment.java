/*
 * Shows one forum category as a header (title, subscribe, sign-in, search) over a pinned-topic
 * list and a tab strip whose pages each list topics for one tag of the category. loadTopics asks
 * TopicModule for a page of topics tagged with TAG, and the answer comes back through
 * notifyHandler, which drops results for another category or tag. The first good result builds the
 * pager from the category's tags; later results go to the page fragment now showing. categoryId,
 * currentTagId and sortType are shared with every page fragment, and the host activity must
 * implement SidebarController. onCreate registers the event handler and three broadcast receivers,
 * and onDestroy removes them.
 */
package com.welvavan.ui.bbs.softwarecate;

import com.welvavan.bbs.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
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
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ToastUtils;
import com.welvavan.framework.base.widget.PagerSlidingIndicator;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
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
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.ui.bbs.TopicListTitle;
import com.welvavan.ui.bbs.UserStateDialog;
import com.welvavan.ui.itemadapter.topic.TopicNoticeAdapter;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.pref.GlobalPreferences;
import com.welvavan.utils.SkinUtils;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.widget.caseview.CaseView;
import com.welvavan.widget.dialog.SignInDialog;
import com.welvavan.widget.dialog.standard.TitledConfirmDialog;
import com.welvavan.widget.pulltorefresh.PullToRefreshScrollableLayout;
import com.welvavan.widget.scrollable.CanScrollVerticallyDelegate;
import com.welvavan.widget.scrollable.CloseUpAlgorithm;
import com.welvavan.widget.scrollable.OnFlingOverListener;
import com.welvavan.widget.scrollable.OnScrollChangedListener;
import com.welvavan.widget.scrollable.ScrollableLayout;
import com.welvavan.widget.scrollable.SimpleCloseUpIdleAnimationTime;
import com.welvavan.widget.textview.FilterCheckedTextView;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.welvavan.widget.viewpager.ScrollablePageAdapter;
import com.simple.colorful.Themeable;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;
import com.system.util.AnimationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoftwareCategoryFragment extends BaseLoadingFragment implements View.OnClickListener {
	private static final String TAG = "SoftwareCategoryFragment";

	/**
	 * Bundle keys shared by newInstance, onSaveInstanceState and onCreate; a key changed in one
	 * place must change in all three or restored state falls back to defaults.
	 */
	private static final String KEY_TOPIC_CATEGORY = "TOPIC_CATEGORY";
	private static final String KEY_SORT_TYPE = "SORT_TYPE";
	private static final String KEY_CATEGORY_ID = "CATEGORY_ID";
	private static final String KEY_CURRENT_TAG_ID = "CURRENT_TAG_ID";
	private static final String KEY_RECOMMEND_LIST = "RECOMMEND_LIST";
	private static final String KEY_CATEGORY_TAG_LIST = "CATEGORY_TAG_LIST";

	/**
	 * Topics asked for per request; passed to TopicModule with every loadTopics call.
	 */
	private static final int PAGE_SIZE = 20;

	private RelativeLayout headerLayout;
	private TextView addClassButton;
	private LinearLayout darenButton;
	private LinearLayout signInButton;
	private TextView signInText;
	private LinearLayout searchButton;
	private ImageView topButton;
	private ImageView sidebarButton;

	private TopicListTitle topicListTitle;
	private PagerSlidingTabStrip tabStrip;
	private SelectedViewPager viewPager;
	private ListView recommendList;
	private View slidingDivider;

	private TopicNoticeAdapter noticeAdapter;

	private Activity mActivity;

	/* Widget on title bar */
	private RelativeLayout headerBackLayout;
	private Button headerBackButton;
	private LinearLayout leftLayout;
	private Button topicBackButton;
	private FilterCheckedTextView filterTextView;
	private TextView msgCountText;
	private ImageButton msgButton;
	private ImageButton postButton;
	private TextView publishFailTip;

	private PullToRefreshScrollableLayout pullToRefreshLayout;
	private ScrollableLayout scrollableLayout;

	private BroadcastReceiver msgCountReceiver;
	private BroadcastReceiver msgHideReceiver;
	private BroadcastReceiver signInReceiver;
	private ProgressBar publishProgress;

	/**
	 * Pinned and weighted topics shown above the tabs; restored from saved state or created empty
	 * in onCreate, so it is non-null once onCreate has run.
	 */
	private ArrayList<TopicItem> recommendItems;

	/**
	 * Tags of the category as last received; setCategory refills it on each good answer, while
	 * pageTags is copied from it only once.
	 */
	private ArrayList<TagInfo> tagInfos = new ArrayList<>();

	/**
	 * Tags that back the pager tabs, one page per entry; filled once in setupPageAdapter so the
	 * tab set stays fixed after the pager exists.
	 */
	private List<TagInfo> pageTags = new ArrayList<>();

	private TopicCategory topicCategory;
	private long categoryId;

	/**
	 * Tag of the page now selected; onRecvTopicList ignores results for any other tag, and
	 * onPageSelected updates it when the user switches tabs.
	 */
	private long currentTagId;
	/**
	 * Holds the ordinal of a UtilsMenu.MENU_TOPIC_LIST filter, so it can be compared with the
	 * filter ids the title bar menu hands back.
	 */
	private int sortType = UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal();

	private SignInTask signInRequest = new SignInTask();

	private SubscribeTask subscribeRequest = new SubscribeTask();

	private boolean isSubscribed;

	/**
	 * Set when the server reports today's sign-in as done and cleared by SignInResetReceiver; it
	 * picks the label and whether the sign-in dialog or a toast is shown.
	 */
	boolean signedToday = false;

	private UserSignInInfo signInInfo;

	private UserSignIn userSignIn;

	private UserStatus userStatus;

	/**
	 * Ordinal of ESubscribeType copied from the category in updateSubscribeButton; Invalid until a
	 * category arrives.
	 */
	private int subscribeType = ESubscribeType.Invalid.ordinal();

	private ScrollablePageAdapter pageAdapter;

	private AnimationHelper viewFader = new AnimationHelper();

	private SidebarController sidebarController;

	/**
	 * Time-based tag created in setupScrollAndTabs and handed to SignInDialog, so supplement
	 * sign-in answers can be matched to dialogs opened here.
	 */
	private String requestTag;

	private BbsRegulationInfo regulationInfo;

	/**
	 * Posted five seconds after the regulation dialog opens; confirming removes it, so the event
	 * is tracked only when the dialog stays up that long without confirm.
	 */
	private Runnable hideRegulationTipRunnable = new Runnable() {
		@Override
		public void run() {
			EventTracker.getInstance().trackEvent("read_bbs_regulation");
		}
	};

	/**
	 * Order matters: updateSubscribeButton compares the category's subscribe type with these
	 * ordinals, so Invalid is 0, ALWAYS 1, DEFAULT_NO 2 and DEFAULT_YES 3.
	 */
	enum ESubscribeType {
		Invalid, ALWAYS, DEFAULT_NO, DEFAULT_YES
	}

	@SuppressLint("HandlerLeak")
	private CallbackHandler notifyHandler = new CallbackHandler() {

		@EventNotifyCenter.MessageHandler(message = 601)
		public void onRecvTopicList(String tag, boolean succ, String start, BbsTopic info, long cateId ,long tagId) {
			// Several screens share the topic list event; the TAG, category and current tag must
			// all match, so an answer for a tab the user already left is dropped.
			if (!SoftwareCategoryFragment.TAG.equals(tag)||cateId !=categoryId|| tagId != currentTagId) {
				return;
			}
			// Ends the pull-to-refresh spinner on success and failure alike.
			pullToRefreshLayout.onRefreshComplete();
			if (succ && info != null && info.isSucc()) {
				if (info.category != null) {
					SoftwareCategoryFragment.this.setCategory(info.category);
				}

				// The pinned list is rebuilt from scratch on each answer, so pinned topics removed
				// on the server vanish here too.
				recommendItems.clear();
				if (!CollectionUtils.isEmpty(info.weightAndTopPost)) {
					recommendItems.addAll(info.weightAndTopPost);
					recommendList.setVisibility(View.VISIBLE);
					slidingDivider.setVisibility(View.VISIBLE);

					noticeAdapter.setData(recommendItems, true);

					// The pinned ListView sits inside a scrolling layout, so its height is set to
					// the sum of every row plus dividers to show all rows without its own scroll;
					// three rows of 60px with a 1px divider give 60*3 + 1*2 = 182px.
					int totalHeight = 0;
					for (int i = 0; i < noticeAdapter.getCount(); i++) {
						View listItem = noticeAdapter.getView(i, null, recommendList);
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}
					ViewGroup.LayoutParams params = recommendList.getLayoutParams();
					params.height = totalHeight + (recommendList.getDividerHeight() * (noticeAdapter.getCount() - 1));
					recommendList.setLayoutParams(params);
				} else {
					recommendList.setVisibility(View.GONE);
					slidingDivider.setVisibility(View.GONE);
				}

				// The first good answer builds the pager and hands this data to the page for the
				// current tag; later answers, such as from pull-to-refresh, update the page now
				// showing instead.
				if (pageAdapter == null) {
					setupPageAdapter(info);
				} else {
					getListFragment().updateTopics(info);
				}
				showContent();
			} else {
				// While the full-screen loading state is up the failure layout replaces it; once
				// content is showing, a toast is used so the old list stays visible.
				if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
					showLoadFailed();
				} else {
					UiHelper.showErrorToast(mActivity, "\u6570\u636e\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u4e0b\u62c9\u5237\u65b0\u91cd\u8bd5");
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 9713)
		public void showPublishTopicProgress(int current, int total) {
			Logger.v("TopicListFragment", "current: " + current + "total: " + total);
			// Progress beyond total is ignored; with current 3 and total 5 the bar shows 3 of 5,
			// and at 5 of 5 it is hidden.
			if (current <= total) {
				publishProgress.setVisibility(View.VISIBLE);
				publishProgress.setMax(total);
				publishProgress.setProgress(current);

				if (current == total) {
					publishProgress.setVisibility(View.GONE);
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 607)
		public void removeTopicPreEffect(TopicItem info, long catId) {
			// Refreshes the publish-failure tip only for a change in this category.
			if (categoryId == catId) {
				updatePublishFailTip();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 1798)
		public void onRecvUserInfo(long uid, boolean succ, UserStatus info) {
			userStatus = info;
		}

		@EventNotifyCenter.MessageHandler(message = 1800)
		public void onReceUserStatusInfo(UserStatus userStatus) {
			// Shows the account state dialog only when a status is present and isPublishAllowed
			// says no.
			if (userStatus != null && !isPublishAllowed(userStatus)) {
				UserStateDialog.showUserStateDialog(getActivity(), userStatus.state, userStatus.msg);
			}
		}

		@EventNotifyCenter.MessageHandler(message = 1801)
		public void onRecvUserStatusError() {
			UiHelper.showErrorToast(mActivity, "\u4e3b\u9898\u53d1\u9001\u5931\u8d25\uff0c\u5df2\u4fdd\u5b58\u81f3\u8349\u7a3f\u7bb1");
		}

		@EventNotifyCenter.MessageHandler(message = 545)
		public void onLogin() {
			// The user id is set again before running the request, because the one set in
			// setupScrollAndTabs may be from before login.
			signInRequest.setUserId(AccountManager.getInstance().getUserid());
			signInRequest.execute();
			if (!AppPreferences.getInstance().isBbsRegulation()) {
				TopicModule.getInstance().requestBbsRegulationTipInfo();
			}
		}

		@EventNotifyCenter.MessageHandler(message = 9618)
		public void onReveSignInInfo(long cat_id, UserSignIn info) {
			// Sign-in answers carry the category id, so answers for other categories leave this
			// screen alone; the button was made unclickable in onClick and is freed here.
			if (categoryId == cat_id) {
				signInButton.setClickable(true);
				if (info != null && info.isSucc()) {
					userSignIn = info;
					// showSignInDialog runs before signedToday is set, so on the first answer the
					// choice between dialog and toast rests on isFirstSignToday.
					showSignInDialog();
					if (!signedToday) {
						signInText.setText(R.string.signed);
						signedToday = true;
					}
				} else {
					if (info != null) {
						UiHelper.showErrorToast(mActivity, info.msg);
					} else {
						UiHelper.showErrorToast(mActivity, "\u7f51\u7edc\u95ee\u9898\uff0c\u8bf7\u91cd\u8bd5");
					}
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 9619)
		public void onRecvUserSignInInfo(UserSignInInfo signInInfo) {
			if (signInInfo != null && signInInfo.isSucc()) {
				SoftwareCategoryFragment.this.signInInfo = signInInfo;
			}
		}

		@EventNotifyCenter.MessageHandler(message = 9621)
		public void onRecvSupplementSignInInfo(boolean succ, String tag, UserSupplementSignIn info) {
			// A good supplement sign-in resets the pending counters of the cached info and copies
			// the new continuous-day count into both cached objects so a reopened dialog shows
			// current values.
			if (succ && signInInfo != null) {
				signInInfo.cutDays = 0;
				signInInfo.afterComplete = 0;
				signInInfo.payCredits = 0;

				signInInfo.continueDays = info.continueDays;
				if (userSignIn != null) {
					userSignIn.continueDays = info.continueDays;
				}
			}

			// Only requests tagged with this fragment's requestTag raise a toast; on success the
			// server message is used when present, otherwise a stock string.
			if (tag.equals(requestTag)) {
				if (succ) {
					String msg = SoftwareCategoryFragment.this.getString(R.string.supplement_sign_in_success);
					if (CollectionUtils.hasText(info.msg)) {
						msg = info.msg;
					}
					ToastUtils.showToast(msg);
				} else {
					String msg = SoftwareCategoryFragment.this.getString(R.string.supplement_sign_in_fail);
					if (info != null && CollectionUtils.hasText(info.msg)) {
						msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
					}
					ToastUtils.showToast(msg);
				}
			}
		}

		@EventNotifyCenter.MessageHandler(message = 1042)
		public void onRecvBbsRegulationInfo(boolean suss, BbsRegulationInfo info) {
			if (suss) {
				regulationInfo = info;
			}
		}

	};

	/**
	 * Builds the fragment with its category and initial tag; onCreate reads them back when there
	 * is no saved state.
	 */
	public static SoftwareCategoryFragment newInstance(long category, long tagId) {
		SoftwareCategoryFragment instance = new SoftwareCategoryFragment();
		Bundle args = new Bundle();
		args.putLong(KEY_CATEGORY_ID, category);
		args.putLong(KEY_CURRENT_TAG_ID, tagId);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is registered before any request is sent so no answer is missed; onDestroy
		// removes it and the receivers.
		EventNotifyCenter.add(ModuleEvents.class, notifyHandler);
		mActivity = getActivity();
		msgCountReceiver = new SoftwareCategoryFragment.MsgCountReceiver();
		msgHideReceiver = new SoftwareCategoryFragment.MsgHideReceiver();
		signInReceiver = new SignInResetReceiver();
		BroadcastRegistry.registerMsgTipReceiver(msgCountReceiver);
		BroadcastRegistry.registerClearMsgReceiver(msgHideReceiver);
		BroadcastRegistry.registerSignInResetReceiver(signInReceiver);

		// Saved state wins over the arguments; a restored topicCategory lets onCreateView rebuild
		// the screen without a new fetch.
		if (null != savedInstanceState) {
			categoryId = savedInstanceState.getLong(KEY_CATEGORY_ID, 0);
			currentTagId = savedInstanceState.getLong(KEY_CURRENT_TAG_ID, 0);
			recommendItems = savedInstanceState.getParcelableArrayList(KEY_RECOMMEND_LIST);
			tagInfos = savedInstanceState.getParcelableArrayList(KEY_CATEGORY_TAG_LIST);
			topicCategory = savedInstanceState.getParcelable(KEY_TOPIC_CATEGORY);
			sortType = savedInstanceState
					.getInt(KEY_SORT_TYPE, UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal());
		} else {
			categoryId = getArguments().getLong(KEY_CATEGORY_ID, 0);
			currentTagId = getArguments().getLong(KEY_CURRENT_TAG_ID, 0);
		}

		if (recommendItems == null) {
			recommendItems = new ArrayList<>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_software_category, container, false);
		// Order is needed: views must exist before setupScrollAndTabs configures them, and the
		// sign-in request gets its category, user and callback there and in bindListeners before
		// it runs below.
		initViews(root);
		setupScrollAndTabs();
		bindListeners();

		if (AccountManager.getInstance().isLogin()) {
			signInRequest.execute();
		}

		// With a restored category the header, pinned list and pager are rebuilt from saved data,
		// using the same height sum as onRecvTopicList; with none, the loading state shows while
		// the first page ("0") is fetched.
		if (topicCategory != null) {
			topicListTitle.setTopicCategory(topicCategory);
			isSubscribed = (topicCategory.getIsSubscribe() == 1);
			updateSubscribeButton();
			sidebarController.setModerators(null, null);
			sidebarController.setSearchLevel(topicCategory.getIsSearch());
			if (!CollectionUtils.isEmpty(recommendItems)) {
				recommendList.setVisibility(View.VISIBLE);
				slidingDivider.setVisibility(View.VISIBLE);

				noticeAdapter.setData(recommendItems, true);

				int totalHeight = 0;
				for (int i = 0; i < noticeAdapter.getCount(); i++) {
					View listItem = noticeAdapter.getView(i, null, recommendList);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = recommendList.getLayoutParams();
				params.height = totalHeight + (recommendList.getDividerHeight() * (noticeAdapter.getCount() - 1));
				recommendList.setLayoutParams(params);
			} else {
				recommendList.setVisibility(View.GONE);
				slidingDivider.setVisibility(View.GONE);
			}
			// No topic data is passed here, so every page is created with a null topic payload.
			setupPageAdapter((BbsTopic) null);
		} else {
			showLoading();
			loadTopics("0");
		}

		// The regulation tip info is fetched only for a real category (non-zero) and a logged-in
		// user who has not yet accepted the regulation.
		if (0 != categoryId && AccountManager.getInstance().isLogin() && !AppPreferences.getInstance().isBbsRegulation()) {
			TopicModule.getInstance().requestBbsRegulationTipInfo();
		}
		return root;
	}

	private void initViews(View root) {
		pullToRefreshLayout = (PullToRefreshScrollableLayout) root.findViewById(R.id.scroll_layout);
		scrollableLayout = pullToRefreshLayout.getRefreshableView();
		// The header content is inflated straight into the scrollable layout held by the
		// pull-to-refresh wrapper, so most lookups below depend on this happening first.
		LayoutInflater.from(mActivity).inflate(R.layout.merge_software_category, scrollableLayout, true);

		topicListTitle = (TopicListTitle) root.findViewById(R.id.topic_list_title);
		headerLayout = (RelativeLayout) topicListTitle.findViewById(R.id.rly_header);
		addClassButton = (TextView) topicListTitle.findViewById(R.id.ic_add_class);
		darenButton = (LinearLayout) topicListTitle.findViewById(R.id.btn_daren);
		signInButton = (LinearLayout) topicListTitle.findViewById(R.id.btn_signin);
		signInText = (TextView) topicListTitle.findViewById(R.id.tv_signin);
		searchButton = (LinearLayout) topicListTitle.findViewById(R.id.btn_search);
		topButton = (ImageView) root.findViewById(R.id.btn_top);
		sidebarButton = (ImageView) root.findViewById(R.id.btn_sidebar);
		publishProgress = (ProgressBar) root.findViewById(R.id.pb_publishing_topic);
		tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.sliding_tab);
		viewPager = (SelectedViewPager) root.findViewById(R.id.vp_software_category);

		recommendList = (ListView) root.findViewById(R.id.lv_recommend_list);
		noticeAdapter = new TopicNoticeAdapter(mActivity);
		slidingDivider = root.findViewById(R.id.view_sliding_divider);

	}

	private void setupScrollAndTabs() {
		sidebarButton.setVisibility(View.VISIBLE);

		// The tab strip is the view the layout drags, and its friction and close-up rules decide
		// where the header comes to rest.
		scrollableLayout.setDraggableView(tabStrip);
		scrollableLayout.setAutoMaxScroll(true);
		scrollableLayout.setFriction(0.0565f);
		scrollableLayout.setCloseUpAlgorithm(new CloseUpAlgorithm() {

			@Override
			public int getFlingFinalY(ScrollableLayout view, boolean isScrollingBottom, int crtY, int ddY, int senseDistance) {
				// A fling toward the bottom ends at 0, showing the whole header; any other fling
				// ends at senseDistance, which folds it away.
				if (isScrollingBottom) {
					return 0;
				} else {
					return senseDistance;
				}
			}

			@Override
			public int getIdleFinalY(ScrollableLayout view, int crtY, int senseDistance) {
				// When idle, the header snaps shut only if within 12dp of senseDistance: at
				// density 2 that is 24px, so crtY 195 with senseDistance 200 snaps to 200, while
				// crtY 150 stays at 150.
				boolean canSticky = (senseDistance - crtY) <= DisplayUtils.dipToPx(mActivity, 12);
				if (!canSticky) {
					return crtY;
				} else {
					return senseDistance;
				}
			}

		});
		scrollableLayout.setCloseUpIdleAnimationTime(new SimpleCloseUpIdleAnimationTime(50));
		recommendList.setAdapter(noticeAdapter);

		tabStrip.setTextSize(DisplayUtils.dipToPx(mActivity, 14));
		tabStrip.setSelectedTextSizeProvider(new PagerSlidingIndicator.SelectedTextSizeProvider() {

			@Override
			public int getSelectedTextSize() {
				return DisplayUtils.dipToPx(mActivity, 14);
			}
		});
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorColorResource( ThemeUtils.getAttrResId(mActivity, R.attr.textColorTertiaryGreen));
		tabStrip.setTextColorResource(ThemeUtils.getAttrResId(mActivity, R.attr.topic_list_sliding_text));
		tabStrip.setUnderlineColor(mActivity.getResources().getColor(R.color.transparent));
		tabStrip.setDividerColor(ThemeUtils.getColor(mActivity, R.attr.splitColor));
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, mActivity.getResources()
				.getDisplayMetrics()));
		tabStrip.setTextAllCaps(true);
		tabStrip.setIndicatorHeight(DisplayUtils.dipToPx(mActivity, 2));
		tabStrip.setTabPaddingLeftRight(DisplayUtils.dipToPx(mActivity, 12));

		// Request type 1 marks sign-in and 3 marks subscribe; onRequestComplete and onRequestFail
		// tell the two apart by these values.
		signInRequest.setRequestType(1);
		signInRequest.setCatId(categoryId);
		signInRequest.setUserId(AccountManager.getInstance().getUserid());

		subscribeRequest.setRequestType(3);

		requestTag = String.valueOf(System.currentTimeMillis());
	}

	private void bindListeners() {
		headerLayout.setOnClickListener(this);
		addClassButton.setOnClickListener(this);
		darenButton.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		topButton.setOnClickListener(this);
		sidebarButton.setOnClickListener(this);

		signInRequest.setCallback(this);
		subscribeRequest.setCallback(this);

		// Lets the outer layout ask the list on the current page whether it can still scroll;
		// before the pager exists it answers false.
		scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {

			@Override
			public boolean canScrollVertically(int direction) {
				if (pageAdapter != null) {
					return pageAdapter.canScrollVertically(viewPager.getCurrentItem(), direction);
				} else {
					return false;
				}
			}
		});

		scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
			@Override
			public void onFlingOver(int h, long duration) {
				// Hands the rest of a fling to the current page so the list keeps moving once the
				// header is fully scrolled away.
				if (pageAdapter != null) {
					((ScrollableFragment) (pageAdapter.getPosFragment(viewPager.getCurrentItem()))).onFlingOver(h, duration);
				}
			}
		});

		scrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int y, int oldY, int maxY) {
				Logger.v(SoftwareCategoryFragment.TAG, y + ", " + oldY + ", " + maxY);

				float tabsTranslationY;
				// Keeps the tabs pinned at the top once the scroll passes maxY: y 300 and maxY 250
				// give a shift of 50, and any y below maxY gives 0.
				if (y < maxY) {
					tabsTranslationY = 0f;
				} else {
					tabsTranslationY = y - maxY;
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					tabStrip.setTranslationY(tabsTranslationY);
				}
			}
		});

		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollableLayout>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollableLayout> refreshView) {
				loadTopics("0");
			}
		});

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				Logger.v(TAG, "position " + index + ", currentItem " + viewPager.getCurrentItem());

				// Switching tabs folds the header away, adopts the new page's tag, and reloads
				// that page only if its sort differs, since a filter change reaches only the page
				// showing at that moment.
				scrollToY(scrollableLayout.getMaxScrollY());

				if (pageAdapter != null) {
					SoftwareCateListFragment fragment = (SoftwareCateListFragment) pageAdapter.instantiateItem(
							viewPager, index);
					currentTagId = pageTags.get(index).getID();
					if (fragment.getSortType() != sortType) {
						fragment.setSortType(sortType);
						fragment.reload();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tabStrip.setOnTabClickListener(new PagerSlidingIndicator.OnTabClickListener() {
			@Override
			public void onTabClick(int pos) {
				// Tapping the tab already selected folds the header and reloads that page; taps on
				// other tabs go through onPageSelected.
				if (pos == viewPager.getCurrentItem()) {
					scrollToY(scrollableLayout.getMaxScrollY());
					getListFragment().reload();
				}
			}
		});

		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
				// Rows without an item or with a negative post id are ignored.
				if (data == null || data.getPostID() < 0) {
					return;
				}

				if (data.isNotice()) {
					EventTracker.getInstance().trackEvent("click_topic_list_notice_item");
				} else if (data.isWeight()) {
					EventTracker.getInstance().trackEvent("click_topic_list_stickied_item");
				}

				// Any non-empty voice list marks the topic as having video for the detail screen.
				boolean hasVideo = false;
				if (!CollectionUtils.isEmpty(data.getVoice())) {
					hasVideo = true;
				}
				UiHelper.startTopicDetail(mActivity, data.getPostID(), hasVideo);

				if (data != null && data.getCategory() != null) {
					EventTracker.getInstance().trackCategory(data.getCategory().getCategoryID());
				} else {
					EventTracker.getInstance().trackCategory(0);
				}
			}
		});
	}

	@Override
	protected void initTitleBar(TitleBar titleBar) {
		super.initTitleBar(titleBar);

		titleBar.setLeftLayout(R.layout.include_topiclist_titlebar_left);
		titleBar.setRightLayout(R.layout.include_topiclist_titlebar_right);

		headerBackLayout = (RelativeLayout) titleBar.findViewById(R.id.rl_header_back);
		headerBackButton = (Button) titleBar.findViewById(R.id.sys_header_back);
		headerBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		leftLayout = (LinearLayout) titleBar.findViewById(R.id.ll_topic_left);
		headerBackLayout.setVisibility(View.GONE);

		topicBackButton = (Button) titleBar.findViewById(R.id.topic_back);
		leftLayout.setVisibility(View.VISIBLE);
		topicBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		filterTextView = (FilterCheckedTextView) titleBar.findViewById(R.id.filter_tv);
		// Label follows the current sortType, falling back to active time for any other value.
		String str;
		if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()) {
			str = mActivity.getString(R.string.filter_createtime);
		} else if (sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
			str = mActivity.getString(R.string.filter_essence);
		} else {
			str = mActivity.getString(R.string.filter_activetime);
		}
		filterTextView.setText(str);
		filterTextView.setFilterItems(UtilsMenu.createTopicFilterItems(getActivity()));
		filterTextView.setOnFilterSelectedListener(new FilterCheckedTextView.OnFilterSelectedListener() {
			@Override
			public void onFilterSelected(int filterId) {
				sortType = filterId;
				// With no pager yet, such as after a failed first load, a full reload runs;
				// otherwise only the current page gets the new sort and reloads.
				if (pageAdapter == null) {
					onReload();
				} else {
					getListFragment().setSortType(sortType);
					scrollToY(scrollableLayout.getMaxScrollY());
					getListFragment().reload();
				}
				trackFilterClick(filterId);
			}
		});
		msgCountText = (TextView) titleBar.findViewById(R.id.tv_msg);
		msgButton = (ImageButton) titleBar.findViewById(R.id.img_msg);
		msgButton.setVisibility(View.VISIBLE);
		msgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiHelper.startMessageCenter(mActivity, HTApplication.getMsgCounts());
				trackMessageCenterEntry();
			}
		});

		postButton = (ImageButton) titleBar.findViewById(R.id.sys_header_flright_img);
		postButton.setVisibility(categoryId == 0 ? View.GONE : View.VISIBLE);
		postButton.setImageDrawable(ThemeUtils.getAttrDrawable(mActivity, R.attr.drawableTitlePost));
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: login, a pending topic, the account's publish state, then
				// the regulation dialog when the server asks for it and the user has not accepted;
				// only the last branch opens the publish screen straight away.
				if (!AccountManager.getInstance().isLogin()) {
					UiHelper.startLogin(mActivity);
				} else if (PendingTopicManager.getInstance().hasPendingTopic()) {
				} else if (userStatus != null && !isPublishAllowed(userStatus)) {
					UserStateDialog.showUserStateDialog(getActivity(), userStatus.state, userStatus.msg);
				} else if (regulationInfo != null && regulationInfo.isShowBbsRegulationTip()
						&& !AppPreferences.getInstance().isBbsRegulation()) {
					final TitledConfirmDialog dialog = new TitledConfirmDialog(mActivity);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setTitle(mActivity.getString(R.string.bbs_regulation));
					dialog.setTitleTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					dialog.setMessage(regulationInfo.announceText);
					dialog.setConfirmText(mActivity.getString(R.string.user_confirm));
					dialog.setCallback(new TitledConfirmDialog.TitledConfirmListener() {
						@Override
						public void onConfirm() {
							// Accepting is stored so later taps on this screen skip the dialog.
							AppPreferences.getInstance().setBbsRegulation(true);
							ApplicationHolder.getInstance().getMainHandler().removeCallbacks(hideRegulationTipRunnable);
							dialog.dismiss();
							openPublish();
						}
					});
					dialog.showDialog();
					EventTracker.getInstance().trackEvent("show_bbs_regulation");

					// The return leaves publishing to the dialog's confirm callback.
					ApplicationHolder.getInstance().getMainHandler().postDelayed(hideRegulationTipRunnable, 5000);
					return;
				} else {
					openPublish();
				}
			}
		});

		publishFailTip = (TextView) titleBar.findViewById(R.id.tv_publish_topic_fail);

		updateMsgCount();
	}

	private void openPublish() {
		UiHelper.startPublishTopic(mActivity, categoryId);
	}

	/**
	 * Posting delays the animation until the layout has run, so getMaxScrollY and the scroll
	 * target are measured.
	 */
	private void scrollToY(final int toY) {
		scrollableLayout.post(new Runnable() {
			@Override
			public void run() {
				scrollableLayout.animateScroll(toY).start();
			}
		});
	}

	private boolean isPublishAllowed(UserStatus userStatus) {
		// Publishing counts as allowed unless a good status for a logged-in user says otherwise: a
		// null status, failed status or logged-out user all give true.
		return userStatus == null || !userStatus.isSucc() || !AccountManager.getInstance().isLogin() ? true
				: userStatus.isAllowPublishTopic();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AccountManager.getInstance().isLogin()) {
			// The user status is fetched on each resume, so the publish button checks against a
			// fresh state.
			ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
		}
		updatePublishFailTip();
	}

	private void updatePublishFailTip() {
		boolean showTip = GlobalPreferences.getInstance().getBoolean("show_publish_topic_fail_tip", false);
		// The tip needs the global flag and a real category; category 0 never shows it.
		if (showTip && categoryId != 0) {
			publishFailTip.setVisibility(View.VISIBLE);
		} else {
			publishFailTip.setVisibility(View.GONE);
		}
	}

	private void trackMessageCenterEntry() {
		MsgCounts msgCounts = HTApplication.getMsgCounts();
		// Picks the event by whether system plus reply counts are above zero.
		if (msgCounts != null && (msgCounts.getSys() + msgCounts.getReply()) > 0) {
			EventTracker.getInstance().trackEvent("enter_message_center_by_notification_and_red_tip");
		} else {
			EventTracker.getInstance().trackEvent("enter_message_center_with_no_notification_and_red_tip");
		}
	}

	private void trackFilterClick(int filterId) {
		if (filterId == UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal()) {
			EventTracker.getInstance().trackEvent("click_topic_list_filter_comment_time");
		} else if (filterId == UtilsMenu.MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()) {
			EventTracker.getInstance().trackEvent("click_topic_list_filter_digest");
		} else {
			EventTracker.getInstance().trackEvent("click_topic_list_filter_publish_time");
		}
	}

	@Override
	protected void onUpdateTitleBarTheme() {
		super.onUpdateTitleBarTheme();
		// With a skin theme the skin drawables and selectors are applied; otherwise the title bar
		// widgets take drawables and backgrounds from the current theme attributes.
		if (SkinUtils.isThemeEnabled()) {
			msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			SkinUtils.applySkinIcon(getActivity(), msgButton, R.drawable.ic_title_msg);

			filterTextView.setBackgroundResource(R.drawable.sl_title_bar_button);
			filterTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.sl_topic_order_spinner), null);
			SkinUtils.applySkinDrawable(getActivity(), filterTextView
					.getCompoundDrawables()[2]);

			postButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			SkinUtils.applySkinIcon(getActivity(), postButton, R.drawable.ic_post);

			headerBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			headerBackButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.ic_nav_back), null, null, null);
			SkinUtils.applySkinDrawable(getActivity(), headerBackButton
					.getCompoundDrawables()[0]);

			topicBackButton.setBackgroundResource(R.drawable.sl_title_bar_button);
			topicBackButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.ic_nav_back), null, null, null);
			SkinUtils.applySkinDrawable(getActivity(), topicBackButton
					.getCompoundDrawables()[0]);
		} else {
			filterTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTopicSpinner), null);
			filterTextView
					.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));

			headerBackButton.setCompoundDrawablesWithIntrinsicBounds(
					ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
			headerBackButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));

			topicBackButton.setCompoundDrawablesWithIntrinsicBounds(
					ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleBack), null, null, null);
			topicBackButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));

			postButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitlePost));
			postButton
					.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));

			msgButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
			msgButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_CATEGORY_ID, categoryId);
		outState.putLong(KEY_CURRENT_TAG_ID, currentTagId);
		// These values pair with the reads in onCreate; a restored topicCategory skips the first
		// network load.
		outState.putParcelableArrayList(KEY_RECOMMEND_LIST, recommendItems);
		outState.putParcelableArrayList(KEY_CATEGORY_TAG_LIST, tagInfos);
		outState.putParcelable(KEY_TOPIC_CATEGORY, topicCategory);
		outState.putInt(KEY_SORT_TYPE, sortType);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(notifyHandler);
		if (null != msgCountReceiver) {
			BroadcastRegistry.unregisterReceiver(msgCountReceiver);
			msgCountReceiver = null;
		}
		if (null != msgHideReceiver) {
			BroadcastRegistry.unregisterReceiver(msgHideReceiver);
			msgHideReceiver = null;
		}
		if (null != signInReceiver) {
			BroadcastRegistry.unregisterReceiver(signInReceiver);
			signInReceiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A single listener serves all header buttons; each branch logs its event before acting.
		if (id == R.id.ic_add_class) {
			EventTracker.getInstance().trackEvent("click_topic_list_follow_board");
			toggleSubscribe();
		} else if (id == R.id.rly_header) {
			EventTracker.getInstance().trackEvent("click_topic_list_rule_page");
			UiHelper.startCategoryRules(mActivity, categoryId);
		} else if (id == R.id.btn_daren) {
			EventTracker.getInstance().trackEvent("click_topic_list_daren_center");
			UiHelper.startDarenCenter(mActivity, categoryId);
		} else if (id == R.id.btn_signin) {
			if (!AccountManager.getInstance().isLogin()) {
				UiHelper.startLogin(mActivity);
			} else {
				// The sign-in event is tracked only while today's sign-in is not yet known to be
				// done.
				if (!signedToday) {
					EventTracker.getInstance().trackSignIn(categoryId);
					EventTracker.getInstance().trackEvent("click_topic_list_sign");
				}

				// A cached sign-in result shows the dialog at once; otherwise the button is
				// disabled until onReveSignInInfo answers, and both the sign-in and its details
				// are requested.
				if (userSignIn != null) {
					showSignInDialog();
					if (signInInfo == null) {
						TopicModule.getInstance().requestUserSignInInfo();
					}
				} else {
					signInButton.setClickable(false);
					TopicModule.getInstance().requestUserSignIn(categoryId);
					TopicModule.getInstance().requestUserSignInInfo();
				}
			}
		} else if (id == R.id.btn_top) {
			getListFragment().reload();
			// Reloading the current page and fading the button out return the list to its top.
			viewFader.hideWithAnimation(topButton, 500, 0);
			EventTracker.getInstance().trackEvent("click_topic_list_back_to_top");
		} else if (id == R.id.btn_sidebar) {
			sidebarController.openSidebar();
			EventTracker.getInstance().trackEvent("click_topic_list_slide_bar_button");
		} else if (id == R.id.btn_search) {
			if (!AccountManager.getInstance().isLogin()) {
				UiHelper.startLogin(mActivity);
			} else if (topicCategory != null) {
				// Search is allowed only when the user's level reaches the category's search
				// level; a lower level shows a toast instead.
				if (AccountManager.getInstance().getLevel() < topicCategory.getIsSearch()) {
					String msg = "\u62b1\u6b49\uff01\u76ee\u524d\u641c\u7d22\u53ea\u5bf9" + topicCategory.getIsSearch() + "\u7ea7\u4ee5\u4e0a\u7684\u846b\u82a6\u5a03\u5f00\u653e\u3002";
					UiHelper.showToast(mActivity, msg);
				} else {
					EventTracker.getInstance().trackSearchCategory(categoryId);
					EventTracker.getInstance().trackEvent("click_topic_list_search");
					EventTracker.getInstance().trackEvent("enter_topic_search_page");
					UiHelper.startTopicSearch(mActivity, categoryId);
				}
			}
		}
	}

	/**
	 * Switches the tag and fetches its first page; only answers for this tag pass the filter in
	 * onRecvTopicList.
	 */
	public void setCurrentTag(long tagId) {
		currentTagId = tagId;
		loadTopics("0");
	}

	private void loadTopics(String start) {
		TopicModule.getInstance().requestTopicListByTag(TAG, categoryId, currentTagId, sortType, start, PAGE_SIZE);
	}

	/**
	 * Precondition: pageAdapter must already exist; returns the fragment the adapter holds for the
	 * current position.
	 */
	private SoftwareCateListFragment getListFragment() {
		return (SoftwareCateListFragment) pageAdapter.instantiateItem(viewPager,
				viewPager.getCurrentItem());
	}

	private void updateSubscribeButton() {
		// The button is hidden when logged out, with no category, with type Invalid or ALWAYS, or
		// when already subscribed; it shows only for the two DEFAULT types while unsubscribed.
		if (!AccountManager.getInstance().isLogin() || topicCategory == null) {
			addClassButton.setVisibility(View.INVISIBLE);
		} else {
			subscribeType = topicCategory.getSubscribeType();
			if (subscribeType == ESubscribeType.Invalid.ordinal()
					|| subscribeType == ESubscribeType.ALWAYS.ordinal()) {
				addClassButton.setVisibility(View.INVISIBLE);
			} else {
				if (isSubscribed) {
					addClassButton.setVisibility(View.INVISIBLE);
				} else {
					addClassButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void toggleSubscribe() {
		// The state is flipped before the request and the button is disabled; failure flips it
		// back and re-enables it.
		isSubscribed = !isSubscribed;
		addClassButton.setClickable(false);
		subscribeRequest.setSubscribed(isSubscribed);
		subscribeRequest.setCatId(categoryId);
		subscribeRequest.execute();
	}

	@Override
	public void onRequestStart(BaseResponse response) {
		super.onRequestStart(response);
	}

	@Override
	public void onRequestFail(BaseResponse response) {
		super.onRequestFail(response);
		if (response.getRequestType() == 3) {
			addClassButton.setClickable(true);
			isSubscribed = !isSubscribed;
			updateSubscribeButton();
		}
	}

	public void setSubscribed(boolean subed) {
		isSubscribed = subed;
		updateSubscribeButton();
	}

	@Override
	public void onRequestComplete(BaseResponse response) {
		super.onRequestComplete(response);
		// Status 1 is success; for sign-in the request's own flag sets the label, and for
		// subscribe a toast is shown and the button freed.
		if (response.getStatus() == 1) {
			if (response.getRequestType() == 1) {
				if (signInRequest.isSignedToday()) {
					signedToday = true;
					signInButton.setClickable(true);
					signInText.setText(R.string.signed);
				} else {
					signInButton.setClickable(true);
					signInText.setText(R.string.signin);
				}

			} else if (response.getRequestType() == 3) {
				if (isSubscribed) {
					UiHelper.showSuccessToast(mActivity, "\u5173\u6ce8\u6210\u529f");
					addClassButton.setVisibility(View.INVISIBLE);
				} else {
					UiHelper.showSuccessToast(mActivity, "\u5df2\u53d6\u6d88\u5173\u6ce8");
				}
				addClassButton.setClickable(true);
			}
		} else {
			UiHelper.showErrorToast(mActivity, ErrorMessageUtils.getErrorMessage(response.getErrorCode(), response.getErrorMessage()));
			// A failed subscribe undoes the early flip made in toggleSubscribe.
			if (response.getRequestType() == 3) {
				addClassButton.setClickable(true);
				isSubscribed = !isSubscribed;
				updateSubscribeButton();
			}
		}
	};

	private void showGuide() {
		int[] location = new int[2];
		postButton.getLocationInWindow(location);
		// The guide highlights a full-width band 106dp tall, starting 48dp below the top of the
		// post button in window coordinates.
		int top = location[1] + DisplayUtils.dipToPx(mActivity, 48);
		RectF rectF = new RectF(0, top, DisplayUtils.getScreenWidth(mActivity), top + DisplayUtils.dipToPx(mActivity, 106));
		CaseView caseView = new CaseView(mActivity);
		caseView.addRectStep(rectF, R.drawable.img_guide_forum);

		caseView.show();
	}

	/**
	 * The host activity must implement this; onAttach casts to it and throws if it does not.
	 */
	public interface SidebarController {
		void openSidebar();

		void setModerators(List<Long> moderatorIDs, List<String> moderatorNames);

		void setSearchLevel(int searchLevel);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		sidebarController = (SidebarController) activity;
		mActivity = activity;
	}

	private void hideMsgCount() {
		if (msgCountText != null) {
			msgCountText.setVisibility(View.GONE);
		}
	}

	protected void updateMsgCount() {
		if (msgCountText == null) {
			return;
		}
		MsgCounts msgCounts = HTApplication.getMsgCounts();
		// A missing count object counts as zero; 150 shows "99+", 7 shows "7".
		long count = (null == msgCounts) ? 0 : msgCounts.getAll();

		if (count > 0) {
			msgCountText.setVisibility(View.VISIBLE);
			if (count > 99) {
				msgCountText.setText("99+");
			} else {
				msgCountText.setText(String.valueOf(msgCounts.getAll()));
			}
		} else {
			msgCountText.setVisibility(View.GONE);
		}
	}

	private void setupPageAdapter(final BbsTopic topicInfo) {
		if (pageAdapter == null) {
			// A category with no tags closes the screen, since the pager needs at least one tab.
			if (CollectionUtils.isEmpty(tagInfos)) {
				Logger.e(TAG, "software category tag list is null ");
				mActivity.finish();
			} else {
				// pageTags is filled only when empty, so later tag updates do not reorder pages
				// already handed to the pager.
				if (CollectionUtils.isEmpty(pageTags)) {
					for (TagInfo info : tagInfos) {
						pageTags.add(info);
					}
				}
				pageAdapter = new ScrollablePageAdapter(getChildFragmentManager()) {
					@Override
					public PagerFragment getItem(int position) {
						return createPageFragment(position);
					}

					@Override
					public int getCount() {
						return pageTags.size();
					}

					public ScrollableFragment createPageFragment(int position) {
						ScrollableFragment fragment;
						TagInfo info = pageTags.get(position);
						// Only the page for the current tag gets the topics already loaded; others
						// get null.
						if (info.getID() == currentTagId) {
							fragment = SoftwareCateListFragment.newInstance(categoryId, info.getID(),
									sortType, topicInfo);
						} else {
							fragment = SoftwareCateListFragment.newInstance(categoryId, info.getID(),
									sortType, null);
						}
						((SoftwareCateListFragment) fragment).setCallback(listCallback);
						return fragment;
					}

					@Override
					public CharSequence getPageTitle(int position) {
						return pageTags.get(position).getName();
					}
				};

				viewPager.setAdapter(pageAdapter);
				tabStrip.setViewPager(viewPager);
				// Selects the tab whose tag matches currentTagId; if none matches, the pager keeps
				// its default page.
				for (int i = 0; i < pageTags.size(); i++) {
					if (pageTags.get(i).getID() == currentTagId) {
						viewPager.setCurrentItem(i);
					}
				}
			}
		}
	}

	public void showSignInDialog() {
		// Precondition: userSignIn must be set. Once signed today or on the first sign of the day
		// the full dialog shows; otherwise a toast carries the experience value.
		if (signedToday || userSignIn.isFirstSignToday()) {
			SignInDialog dialog = new SignInDialog(mActivity, requestTag,
					categoryId, userSignIn, signInInfo);
			dialog.show();
		} else {
			UiHelper.showToast(mActivity, String.format(Locale.getDefault(), "\u7b7e\u5230\u6210\u529f\uff01\u589e\u52a0%d\u7ecf\u9a8c\u503c\uff01", userSignIn.experienceVal));
		}
	}

	@Override
	protected void onReload() {
		super.onReload();
		loadTopics("0");
		// A reload also refreshes the sign-in state and the regulation tip, as onCreateView does.
		if (AccountManager.getInstance().isLogin()) {
			signInRequest.execute();
		}

		if (0 != categoryId && AccountManager.getInstance().isLogin() && !AppPreferences.getInstance().isBbsRegulation()) {
			TopicModule.getInstance().requestBbsRegulationTipInfo();
		}
	}

	private void setCategory(TopicCategory tc) {
		topicCategory = tc;
		topicListTitle.setTopicCategory(topicCategory);
		// The server reports subscription as 1 for subscribed.
		isSubscribed = (topicCategory.getIsSubscribe() == 1);
		updateSubscribeButton();
		// Tags are replaced only when the answer has some, so an empty list keeps the old ones.
		if (tc.getTags() != null && tc.getTags().size() > 0) {
			tagInfos.clear();
			for (int i = 0; i < tc.getTags().size(); i++) {
				TagInfo data = tc.getTags().get(i);
				tagInfos.add(data);
			}
		}
		sidebarController.setModerators(null, null);
		sidebarController.setSearchLevel(tc.getIsSearch());

		// The guide shows once, and the preference is cleared right after.
		if (AppPreferences.getInstance().isFirstBbsForum()) {
			showGuide();
			AppPreferences.getInstance().setFirstBbsForum(false);
		}
	}

	private class MsgCountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMsgCount();
		}

	}

	@Override
	protected void onThemeChanged(int theme) {
		super.onThemeChanged(theme);
		// Tab strip colors are set by hand on theme change, and the pinned adapter is refreshed so
		// its rows redraw in the new theme.
		if (ThemeUtils.isDayMode()) {
			tabStrip.setIndicatorColorResource(R.color.color_tertiary_green);
			tabStrip.setTextColorResource(R.color.topic_list_sliding_text);
			tabStrip.setDividerColor(mActivity.getResources().getColor(R.color.color_split));
		} else {
			tabStrip.setIndicatorColorResource(R.color.color_tertiary_green_night);
			tabStrip.setTextColorResource(R.color.topic_list_sliding_text_night);
			tabStrip.setDividerColor(mActivity.getResources().getColor(R.color.color_split_night));
		}
		noticeAdapter.notifyDataSetChanged();
	}

	@Override
	protected void applyTheme(ThemeBuilder builder) {
		super.applyTheme(builder);

		// The pinned list takes part in theme switches only when its adapter implements Themeable.
		if (noticeAdapter instanceof Themeable) {
			ColorfulSetter setter = new ColorfulSetter(recommendList);
			setter.setAdapter(noticeAdapter);
			builder.addSetter(setter);
		}

		builder.setBackgroundColor(R.id.root_view, R.attr.backgroundDefault).setBackgroundColor(mTitleBar, R.attr.backgroundTitleBar)
				.setCompoundDrawable((TextView) leftLayout.findViewById(R.id.topic_back), R.attr.drawableTitleBack, 1).setTextColor(filterTextView, android.R.attr.textColorPrimaryInverse)
				.setCompoundDrawable(filterTextView, R.attr.drawableTopicSpinner, 2).setImageDrawable(postButton, R.attr.drawableTitlePost)
				.setImageDrawable(msgButton, R.attr.drawableTitleMsg).addThemeView(topicListTitle).setBackgroundDrawable(headerLayout, R.attr.listSelector)
				.setImageDrawable(topButton, R.attr.drawableReturnTop).setImageDrawable(sidebarButton, R.attr.drawableRightSidebar)
				.setBackgroundColor(R.id.view_sliding_divider, R.attr.splitColorDim);

	}

	private class MsgHideReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			hideMsgCount();
		}
	}

	private class SignInResetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears today's sign-in so the next tap signs in again; the label is reset only if
			// the view exists.
			signedToday = false;
			if (signInText != null) {
				signInText.setText(R.string.signin);
			}
		}
	}

	/**
	 * Page fragments call back through this to move the shared header and the back-to-top button.
	 */
	private SoftwareCateListFragment.Callback listCallback = new SoftwareCateListFragment.Callback() {
		@Override
		public void scrollToMax() {
			if (scrollableLayout != null) {
				// The 600ms delay lets the page settle before the header folds away.
				scrollableLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollableLayout.animateScroll(scrollableLayout.getMaxScrollY()).start();
					}
				}, 600);
			}
		}

		@Override
		public void showTopButton(boolean show) {
			if (topButton != null) {
				// The button animates only when its visibility really changes, so repeated calls
				// with the same value do nothing.
				if (show) {
					if (topButton.getVisibility() != View.VISIBLE) {
						topButton.setVisibility(View.VISIBLE);
						viewFader.showWithAnimation(topButton, 500, 0);
					}
				} else {
					if (topButton.getVisibility() == View.VISIBLE) {
						topButton.setVisibility(View.INVISIBLE);
						viewFader.hideWithAnimation(topButton, 500, 0);
					}
				}
			}
		}
	};
}
