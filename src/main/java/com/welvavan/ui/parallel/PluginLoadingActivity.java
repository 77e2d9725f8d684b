package com.welvavan.ui.parallel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.AppPreferences;

/**
 * Opened the first time a game of the parallel space is started, showing that it starts: it marks
 * the first start as done and hands over to {@link ParallelGameLauncherActivity}.
 */
public class PluginLoadingActivity extends HTBaseLoadingActivity {

    private static final String EXTRA_PACKAGE = "packageName";
    private static final String EXTRA_USER_ID = "userId";

    /**
     * userId is the space of the parallel engine to start the game in, 0 the default one.
     */
    public static void start(Context context, String packageName, int userId) {
        Intent intent = new Intent(context, PluginLoadingActivity.class);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.putExtra(EXTRA_USER_ID, userId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_info);
        setTitleText("正在启动");
        setLoadingMode(true);

        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        AppPreferences.getInstance().setFirstLoadPlugin(packageName, false);
        ParallelGameLauncherActivity.start(this, packageName, getIntent().getIntExtra(EXTRA_USER_ID, 0), false);
        finish();
    }
}
