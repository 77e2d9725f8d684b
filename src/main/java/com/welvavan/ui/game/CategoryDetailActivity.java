/*
 * Hosts one list fragment that pages through a category's games. The fragment asks for pages with
 * tag 0 and order 0. It keeps only replies that match the category, those two zeros and the start
 * it last asked for. It then hands each page to ResourceListFragment.showPage.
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
import com.welvavan.module.game.ResourceListInfo;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;

/**
 * A game or emulator category ("CATE_ID", titled "CATE_TITLE"): its games, a page at a time
 * (HomeResourceRequester.requestResourceList, event 586); a row opens the game's detail.
 */
public class CategoryDetailActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_single);
        setTitleText(getIntent().getStringExtra("CATE_TITLE"));
        // Fragments are added only on a first creation; after recreation the manager restores the
        // one it had, and adding another would stack two lists.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.resource_single_content, new CategoryGamesFragment()).commit();
        }
    }

    public static class CategoryGamesFragment extends ResourceListFragment {

        private static final int PAGE_SIZE = 20;

        private GameDownloadItemAdapter adapter;
        private int categoryId;
        /**
         * Start of the latest request; a reply for any other start is ignored.
         */
        private int requestedStart;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The id arrives as a long extra and is narrowed to int. Without the extra it is 0.
            categoryId = (int) getActivity().getIntent().getLongExtra("CATE_ID", 0);
            EventNotifyCenter.add(ModuleEvents.class, callback);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventNotifyCenter.remove(callback);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            adapter = new GameDownloadItemAdapter(getActivity(), "category_page");
            View root = inflateList(inflater, container, null, adapter);
            // The first page is asked for each time the view is built.
            requestPage(0);
            showLoading();
            return root;
        }

        /** The category's games, every tag, in the server's order. */
        @Override
        protected void requestPage(int start) {
            requestedStart = start;
            // The tag and order here are both 0, the values onRecvGames checks.
            HomeResourceRequester.getInstance().requestResourceList(categoryId, 0, 0, start, PAGE_SIZE);
        }

        private CallbackHandler callback = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 586)
            public void onRecvGames(boolean succ, int cateId, int tagId, int order, int start,
                                    ResourceListInfo info, String msg) {
                // Another list's answer (the game hub's filters) is not this category's.
                if (cateId != categoryId || tagId != 0 || order != 0 || start != requestedStart) {
                    return;
                }
                // On failure info is not read, the inherited cursor and more are passed back
                // unchanged, and msg goes along. The fifth argument is true only for the first
                // page.
                showPage(succ, adapter, succ ? info.gameapps : null, null, start == 0,
                        succ ? info.start : nextStart, succ ? info.more : more, msg);
            }
        };
    }
}
