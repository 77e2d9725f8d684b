/*
 * Shows topic search results for one category in a list that loads results in pages. search()
 * stores the keyword and asks TopicModule for the first page with start "0". Each request carries
 * this instance's timestamp tag. The reply comes back to callbackHandler, which is registered with
 * EventNotifyCenter in onCreateView and removed in onDestroyView. It ignores replies whose tag or
 * category differ from this instance's. Otherwise it replaces or appends rows and stores the
 * next-page cursor and more flag in topicInfo, which LoadMoreHelper reads for the next request. A
 * header container above the list swaps between a prompt view, a category-search link over results
 * and an empty-result view.
 */
package com.welvavan.ui.bbs;

import com.welvavan.bbs.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.topic.TopicSearch2GAdapter;
import com.welvavan.ui.itemadapter.topic.TopicSearchWifiAdapter;
import com.welvavan.utils.TopicSpanHelper;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.ErrorMessageUtils;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

/**
 * 搜索话题
 */
public class TopicSearchFragment extends BaseLoadingFragment {

    /**
     * Number of topics asked for in every request, both for a new search and for each further
     * page.
     */
    private final static int PAGE_SIZE = 20;

    /**
     * Bundle keys shared by the creation arguments and the saved instance state.
     */
    public static final String SEARCH_WORD = "search_word";
    public static final String CAT_ID = "cat_id";

    /**
     * Optionally implemented by the host activity. onAttach picks it up, and the header links then
     * ask it for the keyword instead of using searchWord.
     */
    public interface SearchKeywordProvider {
        String getSearchKeyword();
    }

    protected PullToRefreshListView listView;
    protected LoadMoreHelper loadMoreHelper;

    /**
     * Built by TopicSpanHelper. Only TopicSearchWifiAdapter and TopicSearch2GAdapter get
     * setKeyword, clear and setData calls below; any other adapter type receives none of them.
     */
    private BaseAdapter adapter = null;

    private Activity mActivity;
    private View rootView;
    private View resourceEmptyView;
    private TextView emptyResultText;
    /**
     * Tag made from the creation time in milliseconds. It is sent with every search so that the
     * shared event handler can drop replies meant for other instances.
     */
    private String mTag;
    private SearchKeywordProvider keywordProvider;
    private String searchWord;
    /**
     * Last reply to the category-switch check for category 64. It stays null until that reply
     * arrives, and the empty-view click blocks only when it is present and failed.
     */
    private SimpleBaseInfo categorySwitchInfo;
    /**
     * Mirrors the user-visible hint; failure toasts are shown only while it is true.
     */
    private boolean userVisible;
    private LinearLayout headerContainer;
    private LinearLayout specificCatHeader;
    private View specificCatEmptyHeader;
    private View headerDivider;

    /**
     * Category sent with every search and checked against each reply. It defaults to 0 when the
     * argument is missing.
     */
    private long catId;

    /**
     * Paging state kept across replies. start is the cursor for the next page, more is positive
     * while the server reports more results, and posts accumulates every shown row. onLoadMore
     * skips while start is null.
     */
    private BbsTopic topicInfo = new BbsTopic();

    /**
     * Hides the soft keyboard as soon as the user starts dragging the list; the idle and fling
     * states do nothing. It is handed to loadMoreHelper, which is the list's own scroll listener.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    DisplayUtils.hideSoftKeyboard(mActivity.getWindow().getDecorView());
                    break;

                case SCROLL_STATE_IDLE:
                    break;

                case SCROLL_STATE_FLING:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Shared by the two header links. It records which one was tapped, then opens the
     * category-specific topic search for catId with the current keyword.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == emptyResultText.getId()) {
                EventTracker.getInstance().trackEvent("click_specific_topic_search_empty_result");
            } else if (id == R.id.tv_header_view_specific_cat_search) {
                EventTracker.getInstance().trackEvent("click_specific_topic_search_have_result");
            }

            // The provider's keyword is preferred because searchWord only changes in search() and
            // clearSearch().
            String key = searchWord;
            if (keywordProvider != null) {
                key = keywordProvider.getSearchKeyword();
            }

            UiHelper.startTopicSearch(mActivity, catId, true, key);

            EventTracker.getInstance().trackEvent("enter_specific_topic_search_page");
        }
    };

    /**
     * Only the category goes into the arguments; the keyword arrives later through search().
     */
    public static TopicSearchFragment newInstance(long catId) {
        TopicSearchFragment fragment = new TopicSearchFragment();

        Bundle arg = new Bundle();
        arg.putLong(CAT_ID, catId);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        // On a fresh start catId comes from the arguments. After recreation both catId and the
        // last keyword come from the saved state.
        if (savedInstanceState == null) {
            Bundle arg = getArguments();
            catId = arg.getLong(CAT_ID, 0);
        } else {
            catId = savedInstanceState.getLong(CAT_ID);
            searchWord = savedInstanceState.getString(SEARCH_WORD);
        }

        // A new tag is made on every onCreate, so replies to requests sent before recreation fail
        // the tag check and are ignored.
        mTag = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Hosts that do not implement the interface throw here, and the exception is
            // swallowed, leaving keywordProvider null.
            keywordProvider = (SearchKeywordProvider) context;
        } catch (ClassCastException e) {
            // donothing
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topic_search, container, false);
        // Registered before any request is sent so that replies are not missed.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        initViews();
        showContent();
        bindListeners();

        setLoadingMode(false);
        // Asks for the switch state of category 64 ahead of time. The reply goes to
        // onRecvCheckCategorySwitch, so a later tap on the empty view can answer at once.
        TopicModule.getInstance().requestCheckCategorySwitch(64);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_WORD, searchWord);
        outState.putLong(CAT_ID, catId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Header views are inflated with no parent so that they can later be added to and removed from
     * headerContainer freely. bindListeners depends on every view set here.
     */
    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        adapter = TopicSpanHelper.createTopicSearchAdapter(mActivity);
        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());

        headerContainer = new LinearLayout(mActivity);
        specificCatHeader = (LinearLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.header_view_specific_topic_search, null);
        specificCatEmptyHeader = LayoutInflater.from(mActivity)
                .inflate(R.layout.header_view_specific_topic_search2, null);
        emptyResultText = (TextView) specificCatEmptyHeader.findViewById(R.id.tv_specific_cat_search);
        resourceEmptyView = LayoutInflater.from(mActivity).inflate(R.layout.header_resource_search_empty, null);
        headerDivider = specificCatHeader.findViewById(R.id.tv_header_view_specific_divider);
    }

    private void bindListeners() {
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        listView.setPullToRefreshEnabled(false); // 不允许下拉刷新
        // The header container is added before setAdapter; ListView needed headers before the
        // adapter on older API levels.
        listView.getRefreshableView().addHeaderView(headerContainer);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(loadMoreHelper);
        // The prompt view is the first header shown, before any search reply arrives.
        headerContainer.addView(specificCatEmptyHeader);
        resourceEmptyView.setBackgroundColor(
                ThemeUtils.getColor(mActivity, R.attr.backgroundDefault));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are read through the parent's adapter because the list has a header, so
                // positions count header rows. Header positions do not yield a TopicItem and are
                // skipped by the instanceof check.
                Object data = parent.getAdapter().getItem(position);
                if (data instanceof TopicItem) {
                    TopicItem topicData = (TopicItem) data;
                    boolean isVideoTopic = false;
                    // A topic with a non-empty voice list is flagged as a video topic for
                    // startTopicDetail.
                    if (!CollectionUtils.isEmpty(topicData.getVoice())) {
                        isVideoTopic = true;
                    }

                    UiHelper.startTopicDetail(mActivity, topicData.getPostID(), isVideoTopic);
                    EventTracker.getInstance().trackEvent("click_topic_search_result_item");
                }
            }
        });
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the stored cursor, using the same tag and category so
                // that the handler accepts it. The start is not "0", so the reply is appended.
                // Nothing is sent without a keyword or a cursor.
                if (CollectionUtils.isEmpty(searchWord) || topicInfo == null || topicInfo.start == null) {
                    return;
                }
                TopicModule.getInstance()
                        .searchTopics(mTag, false, catId, searchWord, topicInfo.start, PAGE_SIZE);
            }

            @Override
            public boolean hasMore() {
                // Without a keyword this reports no more pages and also tells the helper that
                // loading has finished.
                if (CollectionUtils.isEmpty(searchWord) || topicInfo == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                }

                return topicInfo.more > 0;
            }
        });
        loadMoreHelper.setOnScrollListener(scrollListener);
        emptyResultText.setOnClickListener(clickListener);
        specificCatHeader.findViewById(R.id.tv_header_view_specific_cat_search)
                .setOnClickListener(clickListener);
        // If the category-switch check replied with a failure, its message is shown and nothing
        // opens. If it succeeded or has not replied yet, category 64 opens.
        resourceEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categorySwitchInfo != null && !categorySwitchInfo.isSucc()) {
                    UiHelper.showToast(mActivity, categorySwitchInfo.msg);
                    return;
                }

                EventTracker.getInstance().trackEvent("enter_wish_category_from_topic_search");
                UiHelper.startCategory(mActivity, 64L);
            }
        });
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Reloading needs a keyword of at least two characters. For example, "a" or null leaves
        // the page in the failed state and sends nothing.
        if (CollectionUtils.isEmpty(searchWord) || searchWord.length() < 2) {
            showLoadFailed();
            return;
        }
        // Start "0" makes the reply replace the whole list.
        TopicModule.getInstance().searchTopics(mTag, false, catId, searchWord, "0", PAGE_SIZE);
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        // The list's theme setter is registered only when the adapter supports theming.
        if (adapter instanceof Themeable) {
            ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
            setter.setAdapter((Themeable) adapter);
            builder.addSetter(setter);
        }

        //资源搜索空
        builder.setBackgroundColor(resourceEmptyView, R.attr.backgroundDefault)
                .setImageDrawable((ImageView) resourceEmptyView.findViewById(R.id.iv_icon),
                        R.attr.drawableSearchEmpty)
                .setTextColor((TextView)resourceEmptyView.findViewById(R.id.tv_empty_tip),
                        R.attr.resource_search_empty_text_color)
                .setTextColor((TextView)resourceEmptyView.findViewById(R.id.tv_wish),
                        R.attr.textColorGreen)
                .setBackgroundDrawable(resourceEmptyView.findViewById(R.id.tv_wish),
                        R.attr.bgJumpWishWell)
                .setBackgroundColor(headerDivider, R.attr.normalBgPrimary)
                .setTextColor(emptyResultText, R.attr.topic_search_specific_cat_text)
                .setBackgroundColor(emptyResultText, R.attr.topic_search_specific_cat_bg)
                .setCompoundDrawable(emptyResultText, R.attr.topic_search_specific_cat_logo,
                        1);
    }

    @Override
    protected void onThemeChanged(int themeId) {
        super.onThemeChanged(themeId);
        // Redraws the rows so that they pick up the new theme.
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the keyword to the adapter, then requests the first page. showLoading puts the page
     * in the loading state, so a failed reply shows the full-page failure rather than a load-more
     * failure. Unlike onReload, this applies no length check.
     */
    public void search(String keyword) {
        searchWord = keyword;

        if (adapter instanceof TopicSearchWifiAdapter) {
            ((TopicSearchWifiAdapter) adapter).setKeyword(keyword);
        } else if (adapter instanceof TopicSearch2GAdapter) {
            ((TopicSearch2GAdapter) adapter).setKeyword(keyword);
        }

        TopicModule.getInstance().searchTopics(mTag, false, catId, searchWord, "0", PAGE_SIZE);
        showLoading();
    }

    /**
     * Nulling the keyword stops onLoadMore and makes hasMore false. topicInfo.posts is left as is
     * until the next first-page reply clears it.
     */
    public void clearSearch() {
        searchWord = null;

        if (adapter instanceof TopicSearchWifiAdapter) {
            ((TopicSearchWifiAdapter) adapter).clear();
        } else if (adapter instanceof TopicSearch2GAdapter) {
            ((TopicSearch2GAdapter) adapter).clear();
        }

        // Each header change is guarded by indexOfChild so it can be repeated safely; addView
        // throws for a view that already has a parent. The prompt view comes back and the other
        // two headers leave.
        if (headerContainer.indexOfChild(specificCatEmptyHeader) < 0) {
            headerContainer.addView(specificCatEmptyHeader);
        }

        if (headerContainer.indexOfChild(specificCatHeader) >= 0) {
            headerContainer.removeView(specificCatHeader);
        }

        if (headerContainer.indexOfChild(resourceEmptyView) >= 0) {
            headerContainer.removeView(resourceEmptyView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    /**
     * Methods are dispatched by EventNotifyCenter according to the message id in each annotation.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 624)
        public void onRecvTopicList(String tag, long catIdTag, boolean succ, String start,
                BbsTopic info) {
            // This runs for every reply, including replies later ignored for another instance.
            listView.onRefreshComplete();

            // Both the tag and the category must match. A reply tagged by another fragment
            // instance, or sent for another catId, is dropped here.
            if (!tag.equals(mTag) || catId != catIdTag) {
                // this response is not for me
                return;
            }

            // A missing adapter is treated the same as a failed reply.
            if (!succ || adapter == null) {
                if (userVisible) {
                    String msg = getResources().getString(
                            R.string.loading_failed_please_retry);
                    // A server message replaces the generic retry text, formatted by
                    // ErrorMessageUtils, and is logged as an event.
                    if (info != null && CollectionUtils.isNotEmpty(info.msg)) {
                        msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                        EventTracker.getInstance().trackEvent("click_topic_search_to_fast");
                    }

                    UiHelper.showToast(mActivity, msg);
                }

                // A failure while the full-page loading state is on (a new search) shows the
                // failed page. Otherwise a load-more request failed, and only the helper's footer
                // reports it.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    loadMoreHelper.onLoadFailed();
                }

                return;
            }

            showContent();
            loadMoreHelper.onLoadComplete();

            // The cursor and more flag are stored before the rows so that the helper's next
            // hasMore and onLoadMore see this reply's values.
            topicInfo.start = info.start;
            topicInfo.more = info.more;

            // start is the cursor the request was sent with. "0" (from search or onReload) or null
            // means a new search: rows are replaced and the list scrolls to the top. Any other
            // cursor means a further page, whose rows are appended.
            if (start == null || start.equals("0")) { // 刷新或查询
                topicInfo.posts.clear();
                topicInfo.posts.addAll(info.posts);

                if (adapter instanceof TopicSearchWifiAdapter) {
                    ((TopicSearchWifiAdapter) adapter).setData(info.posts, true);
                } else if (adapter instanceof TopicSearch2GAdapter) {
                    ((TopicSearch2GAdapter) adapter).setData(info.posts, true);
                }

                // Returns to the first row so that new results are not shown from the old scroll
                // position.
                listView.getRefreshableView().setSelection(0);
            } else { // 加载更多
                // The header choice below looks at all accumulated posts, so an empty further page
                // keeps the result header rather than showing the empty view.
                topicInfo.posts.addAll(info.posts);
                if (adapter instanceof TopicSearchWifiAdapter) {
                    ((TopicSearchWifiAdapter) adapter).setData(info.posts, false);
                } else if (adapter instanceof TopicSearch2GAdapter) {
                    ((TopicSearch2GAdapter) adapter).setData(info.posts, false);
                }
            }

            // Header views are added only when absent and removed only when present.
            // ViewGroup.addView throws for a view that already has a parent. An empty page swaps
            // the no-result view in. A non-empty list shows the specific-category header instead.
            if (CollectionUtils.isEmpty(topicInfo.posts)) {
                if (headerContainer.indexOfChild(specificCatEmptyHeader) >= 0) {
                    headerContainer.removeView(specificCatEmptyHeader);
                }

                if (headerContainer.indexOfChild(specificCatHeader) >= 0) {
                    headerContainer.removeView(specificCatHeader);
                }

                if (headerContainer.indexOfChild(resourceEmptyView) < 0) {
                    headerContainer.addView(resourceEmptyView);
                }

                // Logged on every reply that leaves the list empty.
                EventTracker.getInstance().trackEvent("click_topic_search_no_result");
            } else {
                if (headerContainer.indexOfChild(specificCatEmptyHeader) >= 0) {
                    headerContainer.removeView(specificCatEmptyHeader);
                }

                if (headerContainer.indexOfChild(specificCatHeader) < 0) {
                    headerContainer.addView(specificCatHeader);
                }

                if (headerContainer.indexOfChild(resourceEmptyView) >= 0) {
                    headerContainer.removeView(resourceEmptyView);
                }
            }
        }

        // Only the reply for category 64 is kept; the parameter catId shadows the fragment's field
        // here.
        @EventNotifyCenter.MessageHandler(message = 621)
        public void onRecvCheckCategorySwitch(int catId, SimpleBaseInfo info) {
            if (64 == catId) {
                categorySwitchInfo = info;
            }
        }
    };

}
