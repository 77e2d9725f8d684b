/*
 * Shows the game tools newest first in a pulled, paged list built by the ResourceListFragment
 * base. onCreateView builds the adapter and asks for the page at offset 0. Replies never come back
 * as a return value: they arrive as a module event, and the registered handler stops the refresh
 * spinner, fills the adapter and stores the next offset and more flag in fields the base class
 * keeps. Failure on the first load shows the failed view.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.game.ResourceListInfo;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;

/**
 * The tools tab of the resource hub: the game tools, newest first, a page at a time.
 */
public class ResourceNewToolFragment extends ResourceListFragment {

    /**
     * Tools asked for per request; the reply handler also uses it as the bound that marks a
     * first-page reply.
     */
    private static final int PAGE_SIZE = 20;

    private GameDownloadItemAdapter toolAdapter;

    public static ResourceNewToolFragment newInstance() {
        return new ResourceNewToolFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, a longer span than the view's; the removal in
        // onDestroy must stay paired with it so the handler stops getting events.
        EventNotifyCenter.add(ModuleEvents.class, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toolAdapter = new GameDownloadItemAdapter(getActivity(), "tool_0_newest");
        View root = inflateList(inflater, container, null, toolAdapter);
        // showLoading sets the loading state that the failure branch later checks before switching
        // to the failed view.
        requestPage(0);
        showLoading();
        return root;
    }

    /** Every tool (category 0, type 0), newest first (order 0). */
    @Override
    protected void requestPage(int start) {
        HomeResourceRequester.getInstance().requestResourceTool(0, 0, 0, start, PAGE_SIZE);
    }

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 587)
        public void onRecvTools(ResourceListInfo info, int cateId, int typeId, int order) {
            // The pull-to-refresh spinner is stopped on success and failure alike.
            listView.onRefreshComplete();
            if (info != null && info.isSucc()) {
                loadMoreHelper.onLoadComplete();
                showContent();
                // The first page's reply ends at PAGE_SIZE or below; later pages are added to it.
                toolAdapter.setData(info.gameapps, null, info.start <= PAGE_SIZE);
                // Worked example: a first reply with start 20 replaces the list (20 <= 20); the
                // next request asks from 20, and its reply, ending at 40, is appended.
                nextStart = info.start;
                more = info.more;
            } else {
                loadMoreHelper.onLoadFailed();
                // A failure gives the failed view only while nothing has been shown yet; with
                // content on screen only the load-more helper hears of it.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                }
            }
        }
    };
}
