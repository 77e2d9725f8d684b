/*
 * Hosts a single movie-list fragment in a titled screen. The fragment registers for module events
 * in onCreate, requests the whole movie tab when its view is built and hands each reply to the
 * base class's showPage.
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
import com.welvavan.module.game.GameTabMovieResp;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;

/**
 * The movie/TV screen of the resource tab (tab ids 1 and 6): the movie resources of the movie tab
 * (HomeResourceRequester.requestGameTabMovie, event 570); a row opens the resource's detail. In an
 * area where films are not offered (a non-zero "tab_flag") the film rows are left out.
 */
public class VideoHomeActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_single);
        setTitleText("影视");
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.resource_single_content, new MovieListFragment()).commit();
        }
    }

    /**
     * Static, so the framework can re-create it through its no-argument constructor.
     */
    public static class MovieListFragment extends ResourceListFragment {

        private GameDownloadItemAdapter adapter;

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
            adapter = new GameDownloadItemAdapter(getActivity(), "movie_page");
            // Read from the host activity's intent; 0 when the extra is absent.
            adapter.setAreaFlag(getActivity().getIntent().getIntExtra("tab_flag", 0));
            View root = inflateList(inflater, container, null, adapter);
            requestPage(0);
            showLoading();
            return root;
        }

        /** The movie tab comes in one answer. */
        @Override
        protected void requestPage(int start) {
            // start is ignored, so a reload or load-more refetches the same whole tab.
            HomeResourceRequester.getInstance().requestGameTabMovie();
        }

        private CallbackHandler callback = new CallbackHandler() {
            @EventNotifyCenter.MessageHandler(message = 570)
            public void onRecvMovies(boolean succ, GameTabMovieResp resp, String msg) {
                // resp.gameapps is read only on success; the message prefers the reply's own msg
                // when a reply exists and falls back to the event's msg.
                showPage(succ, adapter, succ ? resp.gameapps : null, null, true, 0, 0, resp != null ? resp.msg : msg);
            }
        };
    }
}
