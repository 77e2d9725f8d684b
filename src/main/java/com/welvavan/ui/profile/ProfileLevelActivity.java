/*
 * Shows one user's level, requested from ProfileManager under TAG and delivered by a profile
 * event. The callback is registered in onCreate before the first request and removed in onDestroy.
 * It accepts only events carrying this tag and this user's id, then fills the level text or shows
 * the failure state.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;

/**
 * A user's level (extra "userid").
 */
public class ProfileLevelActivity extends HTBaseLoadingActivity {

    private static final String TAG = "ProfileLevelActivity";

    private long userId;
    private TextView levelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_score);
        setTitleText("等级");
        // A missing extra gives 0, which is then both the requested id and the id that replies
        // must match.
        userId = getIntent().getLongExtra("userid", 0);
        levelText = (TextView) findViewById(R.id.tv_score);
        EventNotifyCenter.add(ModuleEvents.class, callback);
        onReload();
    }

    @Override
    protected void onReload() {
        super.onReload();
        ProfileManager.getInstance().requestProfile(TAG, userId);
    }

    @Override
    protected void onDestroy() {
        EventNotifyCenter.remove(callback);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 563)
        public void onRecvProfileInfo(String tag, boolean succ, ProfileInfo info, long id) {
            // Both checks are needed: the tag separates this screen's requests from other screens'
            // requests, and the id separates replies for other users that carry the same tag.
            if (!TAG.equals(tag) || id != userId) {
                return;
            }
            if (!succ || info == null) {
                showLoadFailed();
                return;
            }
            // The level is placed into the profile_level format string.
            levelText.setText(getString(R.string.profile_level, info.getLevel()));
            showContent();
        }
    };
}
