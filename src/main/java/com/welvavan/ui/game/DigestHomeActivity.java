/*
 * Hosts one list fragment that pages through the digest. Each page is asked for by start alone,
 * and a reply is kept only if its start matches the last request. The page's games and posts are
 * passed to ResourceListFragment.showPage.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;

/**
 * The digest (精选) screen of the resource tab (tab id 5): the selected resources with their posts,
 * a page at a time (HomeResourceRequester.requestResourceInfo, event 594); a row opens its detail.
 */
public class DigestHomeActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_single);
        setTitleText("精选");
        // The fragment is added once; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.resource_single_content, new DigestListFragment()).commit();
        }
    }

    public static class DigestListFragment extends ResourceListFragment {

        private static final int PAGE_SIZE = 20;

        private GameDownloadItemAdapter adapter;
        /**
         * Start of the latest request; a reply for another start is dropped.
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
            adapter = new GameDownloadItemAdapter(getActivity(), "digest_page");
            View root = inflateList(inflater, container, null, adapter);
            requestPage(0);
            showLoading();
            return root;
        }

        @Override
        protected void requestPage(int start) {
            requestedStart = start;
            // The request has no category or filter, so the start is the only field that can match
            // a reply to it.
            HomeResourceRequester.getInstance().requestResourceInfo(start, PAGE_SIZE);
        }

        private CallbackHandler callback = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 594)
            public void onRecvDigest(boolean succ, int start, ResourceInfo info, String msg) {
                // Only the start is compared, since the digest reply carries no category, tag or
                // order.
                if (start != requestedStart) {
                    return;
                }
                // Unlike the category list, this also passes the page's posts. On failure the
                // inherited cursor and more stay as they were.
                showPage(succ, adapter, succ ? info.gameapps : null, succ ? info.postList : null, start == 0,
                        succ ? info.start : nextStart, succ ? info.more : more, msg);
            }
        };
    }
}
