/*
 * Shows one user's topics in a pull-to-refresh list with paging and deletion updates. Requests go
 * through ProfileManager.getTopicList, and results come back asynchronously to topicCallback,
 * which is registered with EventNotifyCenter while the view exists. Each response is matched to
 * this fragment by user id and a per-instance tag. A start value of "0" means the first page: the
 * stored posts are replaced and a failure shows the failed-load state. Any other start value
 * appends posts, and a failure shows a toast. topicData holds the posts, the next start cursor and
 * the more flag, and is shared by the adapter, the load-more helper and the callback.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.TopicSpanHelper;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;

public class ProfileTopicFragment extends BaseLoadingFragment {

    /**
     * Bundle key that newInstance writes the user id under and onCreate reads it back from.
     */
    private static final String userIdArgKey = "ARG_USER_ID";
    /**
     * Same page size for the first page and for every later page.
     */
    private static final int PAGE_SIZE = 20;

    private long userId;
    private View rootView;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    protected LoadMoreHelper loadMoreHelper;
    /**
     * Posts are only changed in place here (clear, addAll, remove), because the adapter was built
     * over this posts list in initListView.
     */
    private BbsTopic topicData = new BbsTopic();

    /**
     * Set to the creation time in milliseconds. It is sent with every request and checked in the
     * callback, so a response whose tag differs from this one is ignored.
     */
    private String mTag;

    public static ProfileTopicFragment newInstance(long userId) {
        ProfileTopicFragment fragment = new ProfileTopicFragment();
        Bundle args = new Bundle();
        args.putLong(userIdArgKey, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong(userIdArgKey);
            // The event is tracked only when viewing someone else's topics, not the signed-in
            // user's own.
            if (userId != AccountManager.getInstance().getUserid()) {
                EventTracker.getInstance().trackEvent("click_personal_topic_tab_passed");
            }
        }
        mTag = String.valueOf(System.currentTimeMillis());
    }

    private TextView emptyTipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.include_default_pulllist, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        emptyTipView = (TextView) rootView.findViewById(R.id.tv_no_resource_tip);

        initListView();

        // Registered before the first reload is issued. It is removed in onDestroyView, so
        // callbacks only arrive while the view fields exist.
        EventNotifyCenter.add(ModuleEvents.class, topicCallback);

        setLoadingMode(true);
        reload();
        showContent();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(topicCallback);
    }

    private void initListView() {
        // The adapter wraps topicData.posts, so callback changes to that list appear after
        // notifyDataSetChanged.
        adapter = TopicSpanHelper.createTopicAdapter(getActivity(), (ArrayList) topicData.posts);

        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelector(R.color.transparent);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                if (data != null) {
                    // The category title is copied into the item's category name before the detail
                    // screen opens.
                    if (data.getCategory() != null) {
                        data.setCategoryName(data.getCategory().getTitle());
                    }
                    boolean isVideoTopic = false;
                    // A non-empty voice list marks the topic as a video topic for the detail
                    // screen.
                    if (!CollectionUtils.isEmpty(data.getVoice())) {
                        isVideoTopic = true;
                    }
                    UiHelper.startTopicDetail(getActivity(), data.getPostID(), isVideoTopic);

                    if (data != null && data.getCategory() != null) {
                        EventTracker.getInstance().trackCategory(data.getCategory().getCategoryID());
                    } else {
                        // Items without a category are tracked with category id 0.
                        EventTracker.getInstance().trackCategory(0L);
                    }
                    EventTracker.getInstance().trackEvent("click_personal_topic_item");
                }
            }
        });

        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }

            @Override
            public boolean hasMore() {
                // If topicData is null, the helper is told loading finished and false is returned.
                // Otherwise more is true only while the last response's more value is above zero.
                if (topicData == null)
                    loadMoreHelper.onLoadComplete();
                else if (topicData.more > 0) {
                    return true;
                }
                return false;
            }
        });

        listView.setOnScrollListener(loadMoreHelper);
    }

    private void loadMoreTopics() {
        // Continues from the start cursor stored by the last successful response rather than from
        // "0".
        ProfileManager.getInstance().getTopicList(topicData.start, PAGE_SIZE, userId, mTag);
    }

    private void reload() {
        // Start "0" makes the callback replace the list. A pull-to-refresh and onReload both reach
        // here.
        ProfileManager.getInstance().getTopicList("0", PAGE_SIZE, userId, mTag);
    }

    @Override
    protected void onReload() {
        super.onReload();
        reload();
    }

    @Override
    protected void applyTheme(ThemeBuilder themeBuilder) {
        super.applyTheme(themeBuilder);
        // The adapter only joins theme switching if it implements Themeable.
        if (adapter != null && adapter instanceof Themeable) {
            ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
            setter.setAdapter((Themeable) adapter);
            themeBuilder.addSetter(setter);
        }

        themeBuilder
                .setTextColor(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
                .setCompoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_topic_list_empty, 0);
    }

    @Override
    protected void onThemeChanged(int themeId) {
        super.onThemeChanged(themeId);
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler topicCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 609)
        public void onRecvTopicList(boolean succ, String start, BbsTopic info, long userId, String tag) {
            // Drops responses for another user id or another fragment instance's tag. Note the
            // callback parameter userId shadows the field, hence the qualified field access.
            if (userId != ProfileTopicFragment.this.userId || !tag.equals(mTag)) {
                return;
            }

            // Ends the pull-to-refresh animation for every matching response, whether it succeeded
            // or failed.
            listView.onRefreshComplete();
            if (succ && adapter != null && info != null && info.isSucc()) {
                showContent();
                loadMoreHelper.onLoadComplete();

                // The cursor and more flag are overwritten from each successful page, so hasMore
                // and the next loadMoreTopics use the newest values.
                topicData.start = info.start;
                topicData.more = info.more;
                // Example: a first request with start "0" returns 20 posts, so the list is cleared
                // and holds 20. A later request with the stored cursor returns 20 more, which are
                // appended for 40 in total.
                if (start != null && !start.equals("0")) {
                    topicData.posts.addAll(info.posts);
                } else {
                    topicData.posts.clear();
                    topicData.posts.addAll(info.posts);
                }

                adapter.notifyDataSetChanged();
                // An empty result shows the tip with a themed drawable. The wording depends on
                // whether the listed user is the signed-in account.
                if (adapter.getCount() == 0) {
                    emptyTipView.setVisibility(View.VISIBLE);
                    Drawable drawable = ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawable_topic_list_empty);
                    emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    if (ProfileTopicFragment.this.userId == AccountManager.getInstance().getUserid()) {
                        emptyTipView.setText(R.string.my_topic_list_empty);
                    } else {
                        emptyTipView.setText(R.string.ta_topic_list_empty);
                    }
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
            } else {
                // A failed first page switches to the failed-load state. A failed later page keeps
                // the list, marks load-more as failed and toasts the server message, or a generic
                // retry text if there is no response.
                if ("0".equals(start)) {
                    showLoadFailed();
                } else {
                    loadMoreHelper.onLoadFailed();
                    String s = info == null ? getResources().getString(R.string.loading_failed_please_retry) : info.msg;
                    UiHelper.showToast(getActivity(), s);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1041)
        public void onRecvTopicDeleted(long postId) {
            // Nothing to search when no posts are loaded.
            if (CollectionUtils.isEmpty(topicData.posts)) {
                return;
            }

            TopicItem removeItem = null;
            // Only the first post with a matching id is removed, and the list is refreshed only if
            // a match was found.
            for (TopicItem item : topicData.posts) {
                if (postId == item.getPostID()) {
                    removeItem = item;
                    break;
                }
            }
            if (removeItem != null) {
                topicData.posts.remove(removeItem);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
