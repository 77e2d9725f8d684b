package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.BbsZoneSubCategory;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.category.MoveClassItemAdapter;

import java.util.ArrayList;

/**
 * The add-board screen of the forum tab: the boards the user follows and the others, under tag
 * header rows (TopicModule.requestZoneContent, event 662; zone 0 is every board). Tapping a board
 * opens it, where it is followed or unfollowed; coming back reloads the list, so the board shows
 * under its new header.
 */
public class AddBoardActivity extends HTBaseLoadingActivity {
    private static final int ALL_ZONES = 0;

    private final ArrayList<Object> rows = new ArrayList<>();
    private MoveClassItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_board);
        setTitleText(getString(R.string.add_board_title));
        adapter = new MoveClassItemAdapter(this, rows, true);
        ((ListView) findViewById(R.id.add_board_list)).setAdapter(adapter);
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TopicModule.getInstance().requestZoneContent(ALL_ZONES);
    }

    @Override
    protected void onDestroy() {
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    @Override
    protected void onReload() {
        super.onReload();
        TopicModule.getInstance().requestZoneContent(ALL_ZONES);
    }

    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 662)
        public void onRecvZoneContent(boolean succ, BbsZoneSubCategory info, int id) {
            if (id != ALL_ZONES) {
                return;
            }
            if (!succ) {
                if (rows.isEmpty()) {
                    showLoadFailed();
                }
                return;
            }
            rows.clear();
            rows.addAll(info.categories);
            adapter.notifyDataSetChanged();
            showContent();
        }
    };
}
