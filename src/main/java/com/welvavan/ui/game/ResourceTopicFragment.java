/*
 * Shows a pageable, pull-to-refresh list of resource topics. Requests go through
 * HomeModule.requestTopicList(start, PAGE_SIZE) from the first load, a pull-down, a reload and the
 * LoadMoreHelper scroll hook. The single reply handler, onRecvTopics, either replaces topicPackage
 * or appends to it, then hands its topiclist to ResourceTopicAdapter. topicPackage is the shared
 * state: its start gives the next page's offset, its more count gates further loads, and it is
 * saved across recreation.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.topic.ResourceTopicPackage;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.game.ResourceTopicAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.LoadMoreHelper.LoadMoreListener;
import com.welvavan.module.ModuleEvents;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

/**
 * 游戏专题页面
 */
public class ResourceTopicFragment extends BaseLoadingFragment {

    /**
     * Used as the page size for every request. It is also the threshold in onRecvTopics that
     * decides between appending and replacing.
     */
    private static final int PAGE_SIZE = 20;
    private static final String TOPIC_DATA_KEY = "RESOURCE_TOPIC_DATA";

    private PullToRefreshListView listView;

    private ResourceTopicAdapter topicAdapter;

    private ResourceTopicPackage topicPackage;

    private LoadMoreHelper scrollListener;

    public static ResourceTopicFragment newInstance() {
        return new ResourceTopicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ModuleEvents.class, topicCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(topicCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.include_resource_category, container, false);

        listView = (PullToRefreshListView) root.findViewById(R.id.game_listview);
        topicAdapter = new ResourceTopicAdapter(getActivity());

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                HomeModule.getInstance().requestTopicList(0, PAGE_SIZE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setAdapter(topicAdapter);
        // Sets a transparent selector so that tapped rows show no highlight.
        listView.getRefreshableView().setSelector(getResources().getDrawable(R.color.transparent));

        scrollListener = new LoadMoreHelper(listView.getRefreshableView());
        scrollListener.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The next page starts at the held package's start, or at 0 when nothing has
                // loaded yet. For example, if the last reply had a start of 40, the next request
                // is (40, 20).
                int start = topicPackage == null ? 0 : topicPackage.start;
                HomeModule.getInstance().requestTopicList(start, PAGE_SIZE);
            }

            @Override
            public boolean hasMore() {
                // With no package loaded, this ends the load-more state and reports false.
                // Otherwise it reports true only while more is positive.
                boolean hasMore = false;
                if (topicPackage == null) {
                    scrollListener.onLoadComplete();
                } else {
                    hasMore = topicPackage.more > 0;
                }
                return hasMore;
            }
        });

        listView.setOnScrollListener(scrollListener);

        View loadTV = root.findViewById(R.id.tv_load);
        loadTV.setVisibility(View.GONE);

        // On restore a saved package fills the list without a request or a loading view.
        if (savedInstanceState == null) {
            HomeModule.getInstance().requestTopicList(0, PAGE_SIZE);
            showLoading();
        } else {
            topicPackage = savedInstanceState.getParcelable(TOPIC_DATA_KEY);
            if (topicPackage != null) {
                topicAdapter.setData(topicPackage.topiclist);
            } else {
                HomeModule.getInstance().requestTopicList(0, PAGE_SIZE);
                showLoading();
            }
        }

        setLoadingMode(false);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // topicPackage may be null if no reply has succeeded yet. The restore path in onCreateView
        // then requests the first page again.
        outState.putParcelable(TOPIC_DATA_KEY, topicPackage);
    }

    private CallbackHandler topicCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 581)
        public void onRecvTopics(boolean isSucc, ResourceTopicPackage info) {
            Logger.i(ResourceTopicFragment.this, "onRecvTopics info = " + info);
            // The spinner is stopped before the success check, so it also ends when a request
            // fails.
            listView.onRefreshComplete();

            if (isSucc && topicAdapter != null && info != null && info.isSucc()) {
                showContent();
                scrollListener.onLoadComplete();
                // A reply with a start of 40 appends its topics to the held list and copies start
                // and more from the reply. A reply with a start of 20 or less replaces
                // topicPackage with the reply entirely.
                if (info.start > PAGE_SIZE) {
                    topicPackage.start = info.start;
                    topicPackage.more = info.more;
                    topicPackage.topiclist.addAll(info.topiclist);
                } else {
                    topicPackage = info;
                }
                topicAdapter.setData(topicPackage.topiclist);
            } else {
                scrollListener.onLoadFailed();
                // If the full-screen loading view is still up, as on the first load, the failed
                // state is shown. Otherwise the current list stays and a toast reports the error.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    String desc;
                    if (info != null) {
                        desc = info.msg;
                    } else {
                        desc = "数据请求失败";
                    }
                    UiHelper.showToast(getActivity(), desc + "，请下拉刷新重试");
                }
            }
        }
    };

    /**
     * A retry from the failed state reloads the first page at offset 0.
     */
    @Override
    protected void onReload() {
        super.onReload();
        HomeModule.getInstance().requestTopicList(0, PAGE_SIZE);
    }

    /**
     * Once the adapter exists, this adds a ColorfulSetter bound to the inner ListView and
     * topicAdapter to the theme builder. It is skipped when called before onCreateView has created
     * the adapter.
     */
    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        if (topicAdapter != null) {
            ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
            setter.setAdapter(topicAdapter);
            builder.addSetter(setter);
        }
    }

}
