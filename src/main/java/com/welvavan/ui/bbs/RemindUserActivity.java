/*
 * Loads, in one request, up to 100 users followed by the USER_ID extra. It turns them into
 * UserBaseInfo rows, shows their nicks in a multiple-choice list and checks those whose id is in
 * the passed selection. 确定 then returns the checked rows. The users list and the list view share
 * one index, which the confirm handler relies on. Replies arrive on the executor's thread and are
 * moved to the UI thread before they touch any view.
 */
package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.profile.UserSearchInfo;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks users to mention in a post (UiHelper.startRemindUserPicker): the users the user follows,
 * with those already chosen checked. 确定 answers 533 with the checked users under
 * EXTRA_CURRENT_SELECTED.
 */
public class RemindUserActivity extends HTBaseLoadingActivity {
    private final List<UserBaseInfo> users = new ArrayList<>();
    /**
     * Only used to pre-check rows. The result is rebuilt from the list's checks, so a chosen user
     * who is not among the loaded users is left out of it.
     */
    private ArrayList<UserBaseInfo> selected;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitleText("提醒谁看");
        // Null when the caller passed no selection, in which case an empty list is used.
        selected = getIntent().getParcelableArrayListExtra("EXTRA_CURRENT_SELECTED");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        list = (ListView) findViewById(R.id.list);
        // Multiple-choice mode makes the list keep a checked state per position, read by
        // isItemChecked and set by setItemChecked.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ((TextView) findViewById(R.id.empty_text)).setText("还没有关注的人");
        titleRightButton.setText("确定");
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<UserBaseInfo> checked = new ArrayList<>();
                // Position i in the list is users.get(i), because the adapter is built from nicks
                // in the same order and the list has no header rows.
                for (int i = 0; i < users.size(); i++) {
                    if (list.isItemChecked(i)) {
                        checked.add(users.get(i));
                    }
                }
                // The launching intent is reused, and its selection is replaced by the checked
                // users under the same key; the result code is 533, not RESULT_OK.
                setResult(533, getIntent().putParcelableArrayListExtra("EXTRA_CURRENT_SELECTED", checked));
                finish();
            }
        });
        showLoading();
        // onReload calls the same load after its own showLoading.
        load();
    }

    @Override
    protected void onReload() {
        super.onReload();
        load();
    }

    private void load() {
        // The query asks for start 0 and count 100, so at most the first 100 followed users
        // arrive; a missing USER_ID extra sends 0.
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance()
                .setPath(ServerUrls.FriendshipFollowingListUrl)
                .addQueryParam("user_id", String.valueOf(getIntent().getLongExtra("USER_ID", 0)))
                .addQueryParam("start", "0")
                .addQueryParam("count", "100")
                .build(), UserSearchInfo.class).subscribe(new DataSourceSubscriber<UserSearchInfo>() {
            @Override
            protected void onSuccess(DataSourceResult<UserSearchInfo> dataSource) {
                final UserSearchInfo info = dataSource.getResult();
                // The subscriber runs on ExecutorProvider's executor, so the view changes are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result and a result whose isSucc is false both end in the failed
                        // view.
                        if (info == null || !info.isSucc()) {
                            showLoadFailed();
                        } else {
                            show(info.users);
                        }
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

    private void show(List<UserSearchInfo.SearchUser> found) {
        // Cleared first so that a reload does not add rows twice and break the shared index.
        users.clear();
        List<String> nicks = new ArrayList<>();
        for (UserSearchInfo.SearchUser user : found) {
            UserBaseInfo info = new UserBaseInfo();
            info.userID = user.userID;
            info.nick = user.nick;
            info.avatar = user.avatar;
            users.add(info);
            nicks.add(user.nick);
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, nicks));
        for (int i = 0; i < users.size(); i++) {
            // Users are matched by userID. For example, with users [7, 9, 12] and selected [9],
            // only position 1 is checked.
            for (UserBaseInfo chosen : selected) {
                if (chosen.userID == users.get(i).userID) {
                    list.setItemChecked(i, true);
                }
            }
        }
        // When the user follows no one, the list's state is still content and the empty text tells
        // why.
        findViewById(R.id.empty_text).setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        showContent();
    }
}
