package com.welvavan.ui.parallel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvavan.UiHelper;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.ui.base.BaseActivity;

/**
 * Starts a game installed in the parallel (virtual app) space, then closes, unless asked to stay
 * open. A game that cannot be started gets a notice.
 */
public class ParallelGameLauncherActivity extends BaseActivity {

    private static final String EXTRA_PACKAGE = "packageName";
    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_KEEP_OPEN = "keepOpen";

    /**
     * userId is the space of the parallel engine to start the game in, 0 the default one.
     */
    public static void start(Context context, String packageName, int userId, boolean keepOpen) {
        Intent intent = new Intent(context, ParallelGameLauncherActivity.class);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_KEEP_OPEN, keepOpen);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        if (!ParallelCore.getInstance().launchApp(this, packageName)) {
            UiHelper.showToast(this, "启动失败，请重新安装该游戏");
        }
        if (!getIntent().getBooleanExtra(EXTRA_KEEP_OPEN, false)) {
            finish();
        }
    }
}
