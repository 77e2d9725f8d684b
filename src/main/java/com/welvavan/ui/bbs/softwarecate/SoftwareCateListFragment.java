/*
 * Lists one tag's topics for a board tab and pages through them with TopicModule, whose replies
 * come back as event 601 to callbackHandler. Every request goes out through load(start). A reply
 * whose start is "0" replaces the list, and any other reply is appended. After each page,
 * nextStart and more hold the cursor and the has-more flag, and the load-more listener reads both.
 * The fragment registers with EventNotifyCenter in onCreate and unregisters in onDestroy, so it
 * receives replies for as long as it exists.
 */
package com.welvavan.ui.bbs.softwarecate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.TopicSpanHelper;

import java.util.ArrayList;

/**
 * One tab of the software-category board: the board's topics under one tag, 20 a page, in the
 * board's sort. It starts from the reply the board already has for its tag, or loads its first
 * page. Tapping a topic opens it.
 */
public class SoftwareCateListFragment extends ScrollableFragment {
    private static final String KEY_CAT_ID = "cat_id";
    private static final String KEY_TAG_ID = "tag_id";
    private static final String KEY_SORT_TYPE = "sort_type";
    /**
     * Key of the BbsTopic reply passed in newInstance; a non-null one fills the list without a
     * request.
     */
    private static final String KEY_TOPICS = "topics";
    /**
     * Page size sent with every request; replies carry their own cursor, so paging does not add
     * this value up.
     */
    private static final int PAGE_SIZE = 20;

    /** What the board does when a page reloads or scrolls. */
    public interface Callback {
        /** Scrolls the board's header away, so the tab's list has the room. */
        void scrollToMax();

        /** Shows or hides the back-to-top button. */
        void showTopButton(boolean show);
    }

    private long catId;
    private long tagId;
    private int sortType;
    private String requestTag;
    private Callback callback;
    private ListView listView;
    private LoadMoreHelper loadMoreHelper;
    private BaseAdapter adapter;
    private final ArrayList<TopicItem> topics = new ArrayList<>();
    /**
     * Cursor for the next page, copied from the last reply's start; "0" always asks for the first
     * page.
     */
    private String nextStart = "0";
    /**
     * Set from the last reply's more flag (more > 0). LoadMoreHelper asks hasMore() for it before
     * calling onLoadMore.
     */
    private boolean more;

    public static SoftwareCateListFragment newInstance(long catId, long tagId, int sortType, BbsTopic info) {
        SoftwareCateListFragment fragment = new SoftwareCateListFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_CAT_ID, catId);
        args.putLong(KEY_TAG_ID, tagId);
        args.putInt(KEY_SORT_TYPE, sortType);
        args.putParcelable(KEY_TOPICS, info);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public long getTagId() {
        return tagId;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catId = getArguments().getLong(KEY_CAT_ID);
        tagId = getArguments().getLong(KEY_TAG_ID);
        // A saved sort wins over the argument, because setSortType can change the sort after
        // creation and onSaveInstanceState stores the current one.
        sortType = savedInstanceState == null ? getArguments().getInt(KEY_SORT_TYPE)
                : savedInstanceState.getInt(KEY_SORT_TYPE);
        // Every tab sends the same event, so the tag id in this string lets onRecvTopicList keep
        // only its own replies.
        requestTag = "SoftwareCateListFragment-" + tagId;
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_software_cate_list, container, false);
        listView = (ListView) root.findViewById(R.id.lv_software_cate_topics);
        // The adapter is built over topics, so addPage changes the rows by editing that list and
        // calling notifyDataSetChanged.
        adapter = TopicSpanHelper.createTopicAdapter(getActivity(), (ArrayList) topics);
        loadMoreHelper = new LoadMoreHelper(listView);
        listView.setAdapter(adapter);
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                load(nextStart);
            }

            @Override
            public boolean hasMore() {
                return more;
            }
        });
        // The top-button listener is handed to the helper, because the list's own scroll listener
        // is the helper (set below).
        loadMoreHelper.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (callback != null) {
                    // The button shows as soon as the first row has scrolled off, since
                    // firstVisibleItem is then 1 or more.
                    callback.showTopButton(firstVisibleItem > 0);
                }
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                // Rows that are not topics, or have a post id of 0 or less, do nothing when
                // tapped.
                if (item instanceof TopicItem && ((TopicItem) item).getPostID() > 0) {
                    TopicItem topic = (TopicItem) item;
                    UiHelper.startTopicDetail(getActivity(), topic.getPostID(), topic.getVoice() != null
                            && !topic.getVoice().isEmpty());
                }
            }
        });
        BbsTopic info = getArguments().getParcelable(KEY_TOPICS);
        // When only the view is rebuilt, topics still holds the loaded pages, so neither the
        // argument reply nor a first-page load replaces them.
        if (info != null && topics.isEmpty()) {
            updateTopics(info);
        } else if (topics.isEmpty()) {
            load("0");
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SORT_TYPE, sortType);
    }

    @Override
    public void onDestroy() {
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    /** Loads the first page again, in the current sort, from the top of the list. */
    public void reload() {
        // The view may not exist yet; the request still goes out, and its "0" reply clears the
        // list.
        if (listView != null) {
            listView.setSelection(0);
        }
        load("0");
    }

    /** Shows a first-page reply for this tab in place of the topics shown. */
    public void updateTopics(BbsTopic info) {
        // The passed reply counts as the first page, so the rows are cleared before addPage sets
        // nextStart and more from it.
        topics.clear();
        addPage(info);
    }

    private void addPage(BbsTopic info) {
        // A reply with no posts still moves the cursor and updates more.
        if (info.posts != null) {
            topics.addAll(info.posts);
        }
        nextStart = info.start;
        more = info.more > 0;
        // updateTopics is public and can run before onCreateView, when no adapter exists yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void load(String start) {
        // The reply arrives later as event 601 and carries this start back.
        TopicModule.getInstance().requestTopicListByTag(requestTag, catId, tagId, sortType, start, PAGE_SIZE);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Before the view exists, the tab reports that it cannot scroll in either direction.
        return listView != null && listView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int h, long duration) {
        if (listView != null) {
            listView.smoothScrollBy(h, (int) duration);
        }
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 601)
        public void onRecvTopicList(String tag, boolean succ, String start, BbsTopic info, long cateId, long replyTagId) {
            // All three values must match. Another tab's reply has a different requestTag, and a
            // reply for another category or tag is dropped even if the tag matches.
            if (!requestTag.equals(tag) || cateId != catId || replyTagId != tagId) {
                return;
            }
            if (!succ || info == null) {
                // On failure the rows, cursor and more stay as they were, and only the helper's
                // loading state ends.
                loadMoreHelper.onLoadFailed();
                return;
            }
            // Example: reload() sends "0", so the reply clears the rows, scrolls the header away
            // and adds page one. A load-more sends nextStart, say "20", and its page is appended.
            if ("0".equals(start)) {
                topics.clear();
                if (callback != null) {
                    callback.scrollToMax();
                }
            }
            addPage(info);
            loadMoreHelper.onLoadComplete();
        }
    };
}
