/*
 * Lists the topics of one recommend post list in a pull-to-refresh list with load-more paging. The
 * list id, subarea name, game id and title come from the starting intent. Every load sends TAG,
 * the list id, a string offset and PAGE_SIZE to TopicModule; the reply comes back as a module
 * event that is kept only if its tag is TAG. A reply for offset "0" replaces the rows, others are
 * appended, and the reply is kept as topicInfo to supply the next offset and the more flag.
 * Subclasses override isVideo to open rows as videos.
 */
package com.welvavan.ui.game.subarea;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.game.subarea.RecommendTopicInfo;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.TopicSpanHelper;

import java.util.ArrayList;

/**
 * The topics of a recommend post list (UiHelper.openTopicList), titled with the call's title,
 * paged by 20; a row opens the topic's detail.
 */
public class RecommendTopicListActivity extends HTBaseLoadingActivity {

    /**
     * Sent with every request and compared on every reply, so replies meant for other users of the
     * same event are ignored.
     */
    private static final String TAG = "RecommendTopicListActivity";

    private static final int PAGE_SIZE = 20;

    private long postListId;

    private String subareaName;

    private String gameId;

    private PullToRefreshListView listView;

    private BaseAdapter adapter;

    private LoadMoreHelper scrollHelper;

    /**
     * Handed to the adapter factory; replies change this list and then notify the adapter.
     */
    private final ArrayList<Object> topics = new ArrayList<Object>();

    /**
     * The last successful reply; its start is the next offset and more > 0 allows load-more. While
     * it is null, hasMore answers false.
     */
    private RecommendTopicInfo topicInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_default_pulllist);
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        // Extras that are absent give 0 for the id and null for the strings.
        postListId = getIntent().getLongExtra("EXTRA_MODULE_ID", 0);
        subareaName = getIntent().getStringExtra("EXTRA_SUBAREA_NAME");
        gameId = getIntent().getStringExtra("EXTRA_GAME_ID");
        String title = getIntent().getStringExtra("EXTRA_BACK_TITLE");
        headerActionView.setVisibility(View.GONE);
        // A missing title shows as empty text rather than null.
        setTitleText(title == null ? "" : title);

        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = TopicSpanHelper.createTopicAdapter(this, topics);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh restarts from "0", so the reply clears the rows before adding.
                load("0");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asks the clicked list's adapter rather than topics, so positions line up with
                // any header rows the list adds; only TopicItem rows open a detail.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof TopicItem) {
                    UiHelper.startTopicDetail(RecommendTopicListActivity.this, ((TopicItem) item).getPostID(),
                            postListId, isVideo(), subareaName, gameId);
                }
            }
        });
        scrollHelper = new LoadMoreHelper(listView.getRefreshableView());
        scrollHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the offset the last reply returned.
                load(topicInfo.start);
            }

            @Override
            public boolean hasMore() {
                return topicInfo != null && topicInfo.more > 0;
            }
        });
        listView.setOnScrollListener(scrollHelper);

        load("0");
        showLoading();
    }

    /**
     * Whether the rows' topics open as videos.
     */
    protected boolean isVideo() {
        return false;
    }

    private void load(String start) {
        // The offset is passed as a string, "0" for the first page.
        TopicModule.getInstance().requestRecommendTopicListInfo(TAG, postListId, start, PAGE_SIZE);
    }

    @Override
    protected void onReload() {
        super.onReload();
        load("0");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 668)
        public void onRecvRecommendTopicListInfo(String tag, boolean succ, RecommendTopicInfo info, String start) {
            // Only replies carrying this screen's TAG are handled.
            if (!TAG.equals(tag)) {
                return;
            }
            listView.onRefreshComplete();
            if (!succ) {
                scrollHelper.onLoadFailed();
                // With no rows yet the failed view is shown; otherwise a toast keeps the rows
                // already loaded.
                if (topics.isEmpty()) {
                    showLoadFailed();
                } else {
                    UiHelper.showToast(RecommendTopicListActivity.this, "加载失败，请重试！");
                }
                return;
            }
            scrollHelper.onLoadComplete();
            // Only the reply for offset "0" replaces the rows; any other offset is appended to
            // what is shown.
            if ("0".equals(start)) {
                topics.clear();
            }
            topics.addAll(info.posts);
            // Kept after the rows are added, so the next load-more uses this reply's start and
            // more.
            topicInfo = info;
            adapter.notifyDataSetChanged();
            showContent();
        }
    };
}
