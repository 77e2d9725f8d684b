/*
 * Lists the titles of the signed-in user's medals. The screen asks ProfileManager for the current
 * user's profile under TAG and receives it through an event callback registered in onCreate. The
 * callback skips profile events carrying other tags, rebuilds the titles behind the adapter, and
 * then shows either the content or the failure state. A reload sends the same request again.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.Medal;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's medals, one line each.
 */
public class MedalActivity extends HTBaseLoadingActivity {

    /**
     * The tag is sent with the request and compared in the callback, so profile replies meant for
     * other screens are ignored.
     */
    private static final String TAG = "MedalActivity";

    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitleText("我的勋章");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText("还没有勋章");
        EventNotifyCenter.add(ModuleEvents.class, callback);
        // Calling onReload makes the first load and every retry share one path; the callback is
        // registered just above so the reply cannot be missed.
        onReload();
    }

    @Override
    protected void onReload() {
        super.onReload();
        ProfileManager.getInstance().requestProfile(TAG, AccountManager.getInstance().getUserid());
    }

    @Override
    protected void onDestroy() {
        EventNotifyCenter.remove(callback);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String tag, boolean succ, ProfileInfo info, long userId) {
            if (!TAG.equals(tag)) {
                return;
            }
            // A failed event and a missing profile both lead to the failure state.
            if (!succ || info == null) {
                showLoadFailed();
                return;
            }
            // The titles are rebuilt in place because the adapter wraps this same list.
            titles.clear();
            for (Medal medal : info.getMedalList()) {
                titles.add(medal.title);
            }
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
            showContent();
        }
    };
}
