package com.welvavan.ui.action;

import android.os.Bundle;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Forum action (event) detail for devices without the X5 web core, in its plain form: names the
 * action given by the action_id extra.
 */
public class CompatActionDetailActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_info);
        setTitleText("活动详情");
        fromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
        int actionId = getIntent().getIntExtra("action_id", 0);
        ((TextView) findViewById(R.id.plain_text)).setText("活动 ID：" + actionId);
    }
}
