/*
 * Searches users by keyword through ProfileManager, 20 at a time, and shows the results in a list
 * that loads further pages on scroll. Replies arrive at callbackHandler, which is registered in
 * onCreateView and removed in onDestroyView. A reply with start 0 is a new search: it replaces the
 * list, stores the whole reply in userSearchInfo and shows or hides the no-user view. A larger
 * start appends a page and copies only its cursor and more count into userSearchInfo, which
 * LoadMoreHelper reads. The same handler marks shown users as followed or unfollowed when follow
 * results or follow-change events arrive.
 */
package com.welvavan.ui.bbs;

import com.welvavan.bbs.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.UserSearchInfo;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.profile.UserSearchAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.ErrorMessageUtils;

/**
 * 用户搜索
 */
public class UserSearchFragment extends BaseLoadingFragment {

    /**
     * Bundle key under which the keyword survives recreation.
     */
    public static final String SEARCH_WORD = "search_word";

    private PullToRefreshListView listView;
    protected LoadMoreHelper loadMoreHelper;

    private UserSearchAdapter userAdapter;

    private Activity mActivity;
    private View rootView;
    private RelativeLayout emptyView;
    private String searchWord;
    private boolean userVisible;

    /**
     * Number of users asked for in every request.
     */
    private final int PAGE_SIZE = 20;

    /**
     * Null until the first successful new-search reply. Later pages update its start and more in
     * place, and hasMore reports false while it is null.
     */
    private UserSearchInfo userSearchInfo = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_search, container, false);
        hideTitleBar();
        initViews();
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the keyword is restored; the list fills again on the next search or reload.
        if (savedInstanceState != null) {
            searchWord = savedInstanceState.getString(SEARCH_WORD);
        }
        mActivity = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_WORD, searchWord);
    }

    /**
     * mTitleBar comes from the base fragment; this screen shows no title bar.
     */
    private void hideTitleBar() {
        View titleBar = mTitleBar;
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(callbackHandler);
    }

    private void initViews() {
        emptyView = (RelativeLayout) rootView.findViewById(R.id.rly_show_no_user);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        userAdapter = new UserSearchAdapter(mActivity);
        listView.setAdapter(userAdapter);
        listView.setPullToRefreshEnabled(false);
        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }

            @Override
            public boolean hasMore() {
                // Without a reply or a keyword this reports no more pages and tells the helper
                // that loading has finished.
                if (userSearchInfo == null || searchWord == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                }

                return userSearchInfo.more > 0;
            }
        });

        // The helper is the list's scroll listener and triggers onLoadMore near the end of the
        // list.
        listView.setOnScrollListener(loadMoreHelper);
    }

    /**
     * A null keyword stops further paging through hasMore. The list is emptied and the no-user
     * view hidden; userSearchInfo is kept.
     */
    public void clearSearch() {
        searchWord = null;
        userAdapter.setData(null, true);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Starts from 0 so that the reply replaces the list. showLoading makes a failed reply show the
     * full-page failure.
     */
    public void search(String keyword) { // 主动搜索
        searchWord = keyword;
        ProfileManager.getInstance().searchUsers(0, PAGE_SIZE, searchWord);
        showLoading();
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Repeats the search for the current keyword from 0.
        ProfileManager.getInstance().searchUsers(0, PAGE_SIZE, searchWord);
    }

    private void loadNextPage() {
        // Uses the cursor from the last reply. With no reply yet it falls back to 0, and that
        // reply is then handled as a new search that replaces the list.
        int start = (userSearchInfo != null) ? userSearchInfo.start : 0;
        ProfileManager.getInstance().searchUsers(start, PAGE_SIZE, searchWord);
    }

    @Override
    protected void onThemeChanged(int themeId) {
        super.onThemeChanged(themeId);
        if (userAdapter != null) {
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 672)
        public void onRecvList(boolean succ, UserSearchInfo info, int start) {
            listView.onRefreshComplete();
            setLoadingMode(false);

            if (succ) {
                loadMoreHelper.onLoadComplete();
                // start above 0 comes only from loadNextPage, which relies on userSearchInfo set
                // by an earlier start-0 reply. Only the cursor and more count are copied; the new
                // users go to the adapter alone.
                if (start > 0) { // 加载更多
                    userSearchInfo.start = info.start;
                    userSearchInfo.more = info.more;
                    userAdapter.setData(info.users, false);
                } else { // 搜索
                    // A new search replaces the whole info object, including its cursor and more
                    // count.
                    userSearchInfo = info;

                    if (CollectionUtils.isEmpty(info.users)) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    userAdapter.setData(info.users, true);
                }

                showContent();
            } else {
                // Toasts only while visible; a server message replaces the generic retry text.
                if (userVisible) {
                    String msg = getResources().getString(
                            R.string.loading_failed_please_retry);

                    if (info != null && CollectionUtils.isNotEmpty(info.msg)) {
                        msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                    }

                    UiHelper.showToast(mActivity, msg);
                }

                // A failed new search shows the failed page. A failed further page is reported
                // only by the helper.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    loadMoreHelper.onLoadFailed();
                }
            }
        }

        // On success the user's row shows as unfollowed. On failure a server message, or the
        // default text, is toasted.
        @EventNotifyCenter.MessageHandler(message = 671)
        public void onRecvCancelFollow(long uid, boolean succ, SimpleBaseInfo info) {
            if (succ) {
                userAdapter.markUnfollowed(uid);
            } else {
                String msg = mActivity.getString(R.string.unsubscribe_follow_failed);
                if (info != null && CollectionUtils.isNotEmpty(info.msg)) {
                    msg = info.msg;
                }
                UiHelper.showToast(mActivity, msg);
            }
        }

        // On success the user's row shows as followed. On failure a server message, or the default
        // text, is toasted.
        @EventNotifyCenter.MessageHandler(message = 635)
        public void onRecvFollow(long uid, boolean succ, SimpleBaseInfo info) {
            if (succ) {
                userAdapter.markFollowed(uid);
            } else {
                String msg = mActivity.getString(R.string.subscribe_follow_failed);
                if (info != null && !CollectionUtils.isEmpty(info.msg)) {
                    msg = info.msg;
                }
                UiHelper.showToast(mActivity, msg);
            }
        }

        // This follow-change event carries no result flag, so it only updates the row.
        @EventNotifyCenter.MessageHandler(message = 637)
        public void onRecvCancelFollowMsg(long uid) {
            userAdapter.markUnfollowed(uid);
        }

        @EventNotifyCenter.MessageHandler(message = 636)
        public void onRecvFollow(long uid) {
            userAdapter.markFollowed(uid);
        }
    };

}
