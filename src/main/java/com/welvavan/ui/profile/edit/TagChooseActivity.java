/*
 * Loads the tag list from the server, shows it as a multiple-choice list, and saves the user's
 * checked tags back before returning. ProfileManager answers both requests asynchronously through
 * EventNotifyCenter: event 1295 delivers the tags and fills the list view, and event 1296 reports
 * the save. The titles picked on the button are held in a field between sending the save and its
 * confirmation, so the caller receives them only after the server accepts the ids.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.UserTagItem;
import com.welvavan.module.profile.UserTagList;
import com.welvavan.ui.base.HTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the user's tags from the server's list and saves them there; the chosen titles come back
 * joined with commas under "RESULT_STRING" with RESULT_OK.
 */
public class TagChooseActivity extends HTBaseActivity {
    /**
     * Mirrors the list view's rows by position, so a checked position maps straight to the tag id
     * and title to send.
     */
    private final List<UserTagItem> tags = new ArrayList<>();
    private ListView listView;
    /**
     * Set on the button just before the save request is sent, and read when event 1296 reports
     * success.
     */
    private String chosenTitles;

    private final CallbackHandler handler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1295)
        public void onRecvTags(boolean success, UserTagList list) {
            if (success) {
                // Cleared before refilling, so a repeated 1295 answer does not duplicate rows and
                // positions stay aligned with the new adapter.
                tags.clear();
                tags.addAll(list.list);
                List<String> titles = new ArrayList<>();
                for (UserTagItem tag : tags) {
                    titles.add(tag.title);
                }
                listView.setAdapter(new ArrayAdapter<>(TagChooseActivity.this,
                        android.R.layout.simple_list_item_multiple_choice, titles));
            } else {
                UiHelper.showErrorToast(TagChooseActivity.this, "加载标签失败");
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1296)
        public void onRecvSetTags(boolean success, SimpleBaseInfo info) {
            if (success) {
                setResult(RESULT_OK, new Intent().putExtra("RESULT_STRING", chosenTitles));
                finish();
            } else {
                // Shows the server's message when one came back, else a fixed text. The screen
                // stays open so the user can press the button again.
                UiHelper.showErrorToast(TagChooseActivity.this, info == null ? "保存标签失败" : info.msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_choose);
        setTitleText("标签");
        listView = (ListView) findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        EventNotifyCenter.add(ModuleEvents.class, handler);
        ProfileManager.getInstance().requestUserTags();
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("确定");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder ids = new StringBuilder();
                StringBuilder titles = new StringBuilder();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < tags.size(); i++) {
                    if (checked.get(i)) {
                        // Commas go only between entries: checked rows 0 and 2 with ids 5 and 9
                        // give "5,9". Ids and titles are built in the same loop, so both lists
                        // keep the same order.
                        ids.append(ids.length() == 0 ? "" : ",").append(tags.get(i).id);
                        titles.append(titles.length() == 0 ? "" : ",").append(tags.get(i).title);
                    }
                }
                chosenTitles = titles.toString();
                // Does not finish here. The result is set and the screen closes only when event
                // 1296 reports success.
                ProfileManager.getInstance().setUserTags(ids.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(handler);
    }
}
