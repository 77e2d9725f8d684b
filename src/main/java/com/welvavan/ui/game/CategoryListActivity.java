/*
 * Fills one list from two category requests made in onCreate, with game categories first and
 * emulator categories after them. The answers may arrive in either order. Each answer replaces its
 * own list and calls show(), which rebuilds the rows from both lists. Row positions are mapped
 * back to a list by the size of games.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.game.EmulatorCategoryInfo;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.game.GameFilterConditionInfo.Condition;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.ui.base.HTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories, opened from the resource tab's banner: the game categories of the game filter
 * (event 585), then the emulator categories (event 593). A row opens the category's games, kind 0
 * for a game category and 1 for an emulator one.
 */
public class CategoryListActivity extends HTBaseActivity {

    /**
     * Both lists start empty, so rows show as each answer arrives. Each answer replaces the list
     * whole.
     */
    private List<Condition> games = new ArrayList<>();
    private List<Condition> emulators = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        setTitleText("分类");
        // The adapter holds only names. The click handler finds the category again from the row
        // position.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.category_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with 3 game categories and 2 emulator ones, position 4 is not below 3,
                // so it opens emulators.get(1) with kind 1.
                boolean game = position < games.size();
                Condition c = game ? games.get(position) : emulators.get(position - games.size());
                UiHelper.startCategoryDetail(CategoryListActivity.this, game ? 0 : 1, c.id, c.name);
            }
        });
        EventNotifyCenter.add(ModuleEvents.class, callback);
        HomeResourceRequester.getInstance().requestGameFilterCondition();
        HomeResourceRequester.getInstance().requestEmulatorCategory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }

    private void show() {
        // The rows are cleared and rebuilt from both lists, so the second answer neither
        // duplicates nor drops the first one's rows.
        adapter.clear();
        for (Condition c : games) {
            adapter.add(c.name);
        }
        for (Condition c : emulators) {
            adapter.add(c.name);
        }
    }

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 585)
        public void onRecvGameCategories(boolean succ, GameFilterConditionInfo info, String msg) {
            // A failed reply, or one with no list, keeps the earlier rows.
            if (succ && info.catelist != null) {
                games = info.catelist;
                show();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 593)
        public void onRecvEmulatorCategories(boolean succ, EmulatorCategoryInfo info, String msg) {
            if (succ && info.catelist != null) {
                emulators = info.catelist;
                show();
            }
        }
    };
}
