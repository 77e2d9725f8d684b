/*
 * Lists the signed-in user's topics, asking ProfileManager for 50 of them, and returns the tapped
 * topic. Each request carries a tag unique to this instance, and the 609 handler drops any reply
 * with a different tag. Loading states come from HTBaseLoadingActivity: showLoading at start,
 * showLoadFailed on failure, and showContent once the list is set. onReload sends the same request
 * again.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a topic to link into a post (UiHelper.startTopicPicker): the user's own topics; a tap
 * answers RESULT_OK with the topic under EXTRA_CURRENT_SELECTED.
 */
public class TopicPickerActivity extends HTBaseLoadingActivity {
    /**
     * The timestamp makes the tag differ between instances, so each picker accepts only replies to
     * its own requests.
     */
    private final String tag = "TopicPicker" + System.currentTimeMillis();
    private final List<TopicItem> topics = new ArrayList<>();
    private ListView list;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 609)
        public void onRecvTopics(boolean succ, String start, BbsTopic info, long userId, String replyTag) {
            // The tag is checked first, so a failed request from another screen does not show an
            // error here.
            if (!tag.equals(replyTag)) {
                return;
            }
            if (!succ || info == null) {
                showLoadFailed();
                return;
            }
            topics.clear();
            // The click handler indexes this list, so each adapter row and its topic share the
            // same position.
            topics.addAll(info.posts);
            List<String> titles = new ArrayList<>();
            for (TopicItem item : topics) {
                titles.add(item.getTitle());
            }
            list.setAdapter(new ArrayAdapter<>(TopicPickerActivity.this, android.R.layout.simple_list_item_1, titles));
            // The empty text shows only when the reply contains no topics.
            findViewById(R.id.empty_text).setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
            showContent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitleText("关联话题");
        list = (ListView) findViewById(R.id.list);
        ((TextView) findViewById(R.id.empty_text)).setText("还没有发过话题");
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_CURRENT_SELECTED", topics.get(position)));
                finish();
            }
        });
        // The handler is registered before load runs, so the reply cannot arrive unheard.
        EventNotifyCenter.add(ModuleEvents.class, callback);
        showLoading();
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

    private void load() {
        // The reply carries the tag back, and that is how onRecvTopics recognises it.
        ProfileManager.getInstance().getTopicList("0", 50, AccountManager.getInstance().getUserid(), tag);
    }
}
