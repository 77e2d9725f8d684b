/*
 * Shows a paged list of reservable games and keeps each row's reserve state current. requestPage
 * records the offset it asks for, and the list reply handler drops any reply for another offset
 * before stopping the spinner and filling the adapter. Reserve and cancel replies arrive as their
 * own events and flip the row with the given app id. The handler is registered for the fragment's
 * whole life, from onCreate to onDestroy.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.game.ResourceSubscribeList;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.game.ResourceSubscribeListAdapter;

/**
 * The reservation tab of the game hub: the games not out yet, a page at a time, each with its
 * reserve button, which shows whether the user has reserved it.
 */
public class ResourceSubscribeFragment extends ResourceListFragment {

    private ResourceSubscribeListAdapter subscribeAdapter;
    /**
     * Offset of the latest request. Example: a pull-to-refresh (0) sent while page 20 is in flight
     * makes the late page-20 reply ignored.
     */
    private int requestedStart;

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
        subscribeAdapter = new ResourceSubscribeListAdapter(getActivity());
        View root = inflateList(inflater, container, null, subscribeAdapter);

        requestPage(0);
        showLoading();
        return root;
    }

    @Override
    protected void requestPage(int start) {
        // Stored before the request goes out, so the reply is always compared with the newest
        // offset.
        requestedStart = start;
        HomeResourceRequester.getInstance().requestResourceSubscribeList(start);
    }

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1809)
        public void onRecvSubscribeList(boolean succ, ResourceSubscribeList list, int start) {
            if (start != requestedStart) {
                return;
            }
            listView.onRefreshComplete();
            if (succ) {
                loadMoreHelper.onLoadComplete();
                showContent();
                // The next offset is counted here, not taken from the server: start 20 with 15
                // apps gives 35. On success list.appLists is read without a null check.
                nextStart = start + list.appLists.size();
                more = list.more;
                // The flag is true only for the first page.
                subscribeAdapter.setData(list.appLists, start == 0);
            } else {
                loadMoreHelper.onLoadFailed();
                // The failed view only replaces the loading view; once rows are shown a toast is
                // used instead, keeping them on screen.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    UiHelper.showToast(getActivity(), getString(R.string.loading_failed_please_retry));
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1811)
        public void onRecvSubscribe(boolean succ, SimpleBaseInfo info, long appId) {
            if (succ) {
                // Reserve replies are not matched to a request; any success sets the row with that
                // app id to reserved.
                subscribeAdapter.setSubscribeStatus(appId, true);
                UiHelper.showToast(getActivity(), "预约成功");
            } else {
                // A failure shows the server's message when a reply came back, otherwise a fixed
                // text.
                UiHelper.showToast(getActivity(), info == null ? "预约失败" : info.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1812)
        public void onRecvCancelSubscribe(boolean succ, SimpleBaseInfo info, long appId) {
            if (succ) {
                // Mirrors the reserve reply, setting the row back to not reserved.
                subscribeAdapter.setSubscribeStatus(appId, false);
                UiHelper.showToast(getActivity(), "已取消预约");
            } else {
                UiHelper.showToast(getActivity(), info == null ? "取消预约失败" : info.msg);
            }
        }
    };
}
