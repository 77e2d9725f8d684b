package com.welvavan.ui.profile;

import android.os.Bundle;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Message centre, in its plain form: the unread counts it was opened with (the msgCounts extra).
 */
public class MessageHistoryActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_info);
        setTitleText("消息中心");
        MsgCounts counts = (MsgCounts) getIntent().getSerializableExtra("msgCounts");
        TextView text = (TextView) findViewById(R.id.plain_text);
        if (counts == null) {
            text.setText("暂无新消息");
        } else {
            text.setText("系统消息：" + counts.getSys() + "\n回复：" + counts.getReply()
                    + "\n全部：" + counts.getAll());
        }
    }
}
