/*
 * Splash activity that either starts a background service and closes, or forwards to the home
 * screen. onCreate finishes at once when the app is not ready. When the intent carries rootFlag 0,
 * it marks a root launch and uses the MIUI version to decide between starting the service and
 * requesting authorization. redirect uses the inherited redirected flag so it acts only once, then
 * reuses the launch intent to open ToolHomeActivity.
 */
package com.welvavan.gametools.ui.MainActivity;

import android.os.Bundle;

import com.welvavan.logger.Logger;
import com.welvavan.service.HlxServiceManager;
import com.welvavan.service.LaunchState;
import com.welvavan.ui.base.BBSAppStart;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.utils.MiuiUtils;
import com.welvavan.widget.Constants;
import com.welvavan.bbs.R;

public class AppStart extends BBSAppStart {
    private static final String TAG = "AppStart";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!BaseActivity.isAppReady()) {
            finish();
        } else {
            // The default of 1 means only an explicit rootFlag of 0 takes the root path; any other
            // value leaves the splash running.
            int flag = this.intent.getIntExtra("rootFlag", 1);
            if (flag == 0) {
                LaunchState.launchedFromRoot = true;
                // Branch order matters: an authorized MIUI 5 is checked before the plain MIUI 5
                // case, so the last branch runs only for unauthorized MIUI 5. Versions matching
                // none of the branches start nothing.
                if (MiuiUtils.getMiuiVersion() == Constants.MiVer.nomi) {
                    launchService();
                } else if (MiuiUtils.getMiuiVersion() == Constants.MiVer.miv5 && MiuiUtils.isAuthorized(this)) {
                    launchService();
                } else if (MiuiUtils.getMiuiVersion() == Constants.MiVer.miv6) {
                    launchService();
                } else if (MiuiUtils.getMiuiVersion() == Constants.MiVer.miv5) {
                    MiuiUtils.requestAuthorization(this);
                    // The process is killed right after asking for authorization, so nothing else
                    // in this launch continues.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }

    @Override
    protected void redirect() {
        if (!BaseActivity.isAppReady()) {
            finish();
        } else if (this.redirected) {
            Logger.w(TAG, "redirect call twice");
        } else {
            this.redirected = true;
            Logger.i(this, "app splash exit....");
            // The launch intent is reused, so all its extras travel to ToolHomeActivity along with
            // currentIdx set to 0.
            this.intent.putExtra("currentIdx", 0);
            this.intent.setClass(this, ToolHomeActivity.class);
            startActivity(this.intent);
            finish();
        }
    }

    private void launchService() {
        // The activity finishes right after starting the service, so this path shows no further
        // screen.
        new HlxServiceManager().startService(this);
        finish();
    }

    @Override
    protected int getSplashBackground() {
        return R.drawable.img_app_start2;
    }

    @Override
    protected int getSplashLogo() {
        return R.drawable.icon_welvavan_splash_logo;
    }
}
