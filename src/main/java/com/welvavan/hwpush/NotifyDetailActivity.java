/*
 * Opened through start, which puts the message text in the intent under EXTRA_PUSH_MSG. onCreate
 * reads it back and shows it in a padded TextView wrapped in a ScrollView, so long messages
 * scroll.
 */
package com.welvavan.hwpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the text of a Huawei push message that opened the app. The view is built in code.
 */
public class NotifyDetailActivity extends Activity {

    private static final String EXTRA_PUSH_MSG = "HUAWEI_PUSH_MSG";

    public static void start(Context context, String pushMsg) {
        Intent intent = new Intent(context, NotifyDetailActivity.class);
        intent.putExtra(EXTRA_PUSH_MSG, pushMsg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16 dp to pixels; at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        // A missing extra gives null, which the TextView shows as empty text.
        text.setText(getIntent().getStringExtra(EXTRA_PUSH_MSG));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
