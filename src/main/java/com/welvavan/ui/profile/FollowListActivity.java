/*
 * Lists either the users someone follows or that user's followers, chosen by the "following"
 * extra, in a UserSearchAdapter. onCreate sets up the views, registers the event callback and
 * shows loading, while both onResume and onReload fetch the list, so it is fetched again every
 * time the screen returns. The response arrives on the ExecutorProvider executor and is moved to
 * the UI thread before any view is touched. The callback keeps each row's follow state in step
 * with follow and unfollow events until onDestroy removes it.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.profile.UserSearchInfo;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.profile.UserSearchAdapter;

/**
 * The users a user follows (extra "following" true) or the user's followers, each row opening
 * that user's profile and following or unfollowing them. Loaded again each time it shows.
 */
public class FollowListActivity extends HTBaseLoadingActivity {

    private long userId;
    private boolean following;
    private UserSearchAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        // A missing extra gives 0, and the request then goes out with user_id 0.
        userId = getIntent().getLongExtra("userid", 0);
        following = getIntent().getBooleanExtra("following", false);
        setTitleText(following ? "关注" : "粉丝");
        adapter = new UserSearchAdapter(this);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(following ? "还没有关注的人" : "还没有粉丝");
        // Registered here and removed in onDestroy; the pair must stay balanced, or the handler
        // would go on receiving events after the activity is gone.
        EventNotifyCenter.add(ModuleEvents.class, callback);
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so this call also performs the first load; onCreate itself
        // only shows the loading state.
        load();
    }

    @Override
    protected void onReload() {
        super.onReload();
        load();
    }

    @Override
    protected void onDestroy() {
        EventNotifyCenter.remove(callback);
        super.onDestroy();
    }

    /**
     * Only the first 100 entries are requested (start 0, count 100), with no paging, so any users
     * beyond them are not listed.
     */
    private void load() {
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance()
                .setPath(following ? ServerUrls.FriendshipFollowingListUrl : ServerUrls.FriendshipFollowerListUrl)
                .addQueryParam("user_id", String.valueOf(userId))
                .addQueryParam("start", "0")
                .addQueryParam("count", "100")
                .build(), UserSearchInfo.class).subscribe(new DataSourceSubscriber<UserSearchInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<UserSearchInfo> dataSource) {
                final UserSearchInfo info = dataSource.getResult();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result and one not marked as a success are both treated as a
                        // failed load.
                        if (info == null || !info.isSucc()) {
                            showLoadFailed();
                            return;
                        }
                        adapter.setData(info.users, true);
                        // info.users is read without a null check, so it must be present whenever
                        // isSucc holds; an empty list shows the empty text.
                        emptyText.setVisibility(info.users.isEmpty() ? View.VISIBLE : View.GONE);
                        showContent();
                    }
                });
            }

            @Override
            protected void onFailure(DataSourceResult<UserSearchInfo> dataSource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadFailed();
                    }
                });
            }
        }, ExecutorProvider.getExecutor());
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callback = new CallbackHandler() {
        // Only successful follow events change the rows; the reply object is not used.
        @EventNotifyCenter.MessageHandler(message = 635)
        public void onFollow(long userId, boolean succ, Object reply) {
            if (succ) {
                adapter.markFollowed(userId);
            }
        }

        // As with follow, a failed unfollow event leaves the rows untouched.
        @EventNotifyCenter.MessageHandler(message = 671)
        public void onUnfollow(long userId, boolean succ, Object reply) {
            if (succ) {
                adapter.markUnfollowed(userId);
            }
        }
    };
}
