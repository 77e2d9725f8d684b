/*
 * Loads the current user's HTMsgRemind, shows its three flags as checkboxes, and writes all three
 * back each time any one changes. A user with nothing stored gets a new HTMsgRemind, whose default
 * flags seed the boxes.
 */
package com.welvavan.ui.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.HTMsgRemind;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppPreferences;

/**
 * The signed-in user's message notification settings (show, sound, vibrate), one switch each,
 * stored per user through AppPreferences.setMsgRemind; the push receiver reads them.
 */
public class MessageManagerActivity extends HTBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox notificationBox;
    private CheckBox soundBox;
    private CheckBox vibrationBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manager);
        setTitleText("消息通知设置");
        notificationBox = (CheckBox) findViewById(R.id.msg_notification);
        soundBox = (CheckBox) findViewById(R.id.msg_sound);
        vibrationBox = (CheckBox) findViewById(R.id.vibration);

        HTMsgRemind remind = AppPreferences.getInstance().getMsgRemind(AccountManager.getInstance().getUserid());
        if (remind == null) {
            remind = new HTMsgRemind();
        }
        // The boxes are set before the listeners are attached, so seeding them does not trigger a
        // save.
        notificationBox.setChecked(remind.notification);
        soundBox.setChecked(remind.sound);
        vibrationBox.setChecked(remind.vibration);
        notificationBox.setOnCheckedChangeListener(this);
        soundBox.setOnCheckedChangeListener(this);
        vibrationBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Builds a new record from all three boxes rather than only the one that changed, so the
        // stored value matches what is on screen. It is saved under the user id read at the time
        // of the change.
        HTMsgRemind remind = new HTMsgRemind();
        remind.notification = notificationBox.isChecked();
        remind.sound = soundBox.isChecked();
        remind.vibration = vibrationBox.isChecked();
        AppPreferences.getInstance().setMsgRemind(AccountManager.getInstance().getUserid(), remind);
    }
}
