package com.welvavan.ui.bbs;

import android.os.Bundle;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Forum topic detail, in its plain form: names the topic given by the postID extra.
 */
public class TopicDetailActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_info);
        setTitleText("话题详情");
        fromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
        long postId = getIntent().getLongExtra("postID", 0);
        ((TextView) findViewById(R.id.plain_text)).setText("话题 ID：" + postId);
    }
}
