/*
 * Shows one board's name and rules. onCreate reads the board id, registers for module events,
 * shows the loading view and asks TopicModule for the board's detail. The 622 answer either fills
 * the two texts or shows the failed view, and a tap on that view sends the same request again.
 */
package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.HTBaseLoadingActivity;

/**
 * A board's rules page (extra "cat_id"), opened from the board header: the board's name and its
 * rules, from the board's detail (TopicModule.requestCategoryDetail, event 622).
 */
public class CategoryRulesActivity extends HTBaseLoadingActivity {
    private int catId;
    private TextView boardText;
    private TextView rulesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_rules);
        setTitleText(getString(R.string.category_rules_title));
        // The extra is read as a long and narrowed to int, to compare with the int id that the 622
        // answer carries; a missing extra gives 0.
        catId = (int) getIntent().getLongExtra("cat_id", 0);
        boardText = (TextView) findViewById(R.id.category_rules_board);
        rulesText = (TextView) findViewById(R.id.category_rules_text);
        // Registered before the request is sent, so that its answer finds a handler; onDestroy
        // removes it.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        showLoading();
        TopicModule.getInstance().requestCategoryDetail(catId);
    }

    @Override
    protected void onDestroy() {
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    @Override
    protected void onReload() {
        super.onReload();
        TopicModule.getInstance().requestCategoryDetail(catId);
    }

    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 622)
        public void onRecvCategoryDetail(int id, TopicCategory info) {
            // Answers for other boards' details are ignored.
            if (id != catId) {
                return;
            }
            // A null detail is this handler's failure case.
            if (info == null) {
                showLoadFailed();
                return;
            }
            boardText.setText(info.getTitle());
            rulesText.setText(info.description);
            showContent();
        }
    };
}
