package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.game.ResourceSubscribeList;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.ResourceSubscribeListAdapter;
import com.welvavan.utils.LoadMoreHelper;

/**
 * The reservation tab of the game hub: the games not out yet, a page at a time, each with its
 * reserve button, which shows whether the user has reserved it.
 */
public class ResourceSubscribeFragment extends BaseLoadingFragment {

    private PullToRefreshListView listView;
    private ResourceSubscribeListAdapter subscribeAdapter;
    private LoadMoreHelper loadMoreHelper;
    private int nextStart;
    private int more;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ModuleEvents.class, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.include_resource_category, container, false);
        root.findViewById(R.id.tv_load).setVisibility(View.GONE);
        listView = (PullToRefreshListView) root.findViewById(R.id.game_listview);
        subscribeAdapter = new ResourceSubscribeListAdapter(getActivity());
        listView.setAdapter(subscribeAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                HomeResourceRequester.getInstance().requestResourceSubscribeList(0);
            }
        });
        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                HomeResourceRequester.getInstance().requestResourceSubscribeList(nextStart);
            }

            @Override
            public boolean hasMore() {
                return more > 0;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);

        HomeResourceRequester.getInstance().requestResourceSubscribeList(0);
        showLoading();
        return root;
    }

    @Override
    protected void onReload() {
        super.onReload();
        HomeResourceRequester.getInstance().requestResourceSubscribeList(0);
    }

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1809)
        public void onRecvSubscribeList(boolean succ, ResourceSubscribeList list, int start) {
            listView.onRefreshComplete();
            if (succ) {
                loadMoreHelper.onLoadComplete();
                showContent();
                nextStart = start + list.appLists.size();
                more = list.more;
                subscribeAdapter.setData(list.appLists, start == 0);
            } else {
                loadMoreHelper.onLoadFailed();
                if (getLoadingState() == 0) {
                    showLoadFailed();
                } else {
                    UiHelper.showToast(getActivity(), getString(R.string.loading_failed_please_retry));
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1811)
        public void onRecvSubscribe(boolean succ, SimpleBaseInfo info, long appId) {
            if (succ) {
                subscribeAdapter.setSubscribeStatus(appId, true);
                UiHelper.showToast(getActivity(), "预约成功");
            } else {
                UiHelper.showToast(getActivity(), info == null ? "预约失败" : info.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1812)
        public void onRecvCancelSubscribe(boolean succ, SimpleBaseInfo info, long appId) {
            if (succ) {
                subscribeAdapter.setSubscribeStatus(appId, false);
                UiHelper.showToast(getActivity(), "已取消预约");
            } else {
                UiHelper.showToast(getActivity(), info == null ? "取消预约失败" : info.msg);
            }
        }
    };
}
