package com.welvavan.mipush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvavan.HTApplication;
import com.welvavan.data.AccountManager;
import com.welvavan.data.HTMsgRemind;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.logger.Logger;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.service.NotificationHelper;
import com.welvavan.utils.AppPreferences;
import com.welvavan.widget.Constants;

/**
 * The app's push receiver: the Xiaomi push client delivers to it the cloud id it registered
 * (extra "reg_id") and each pushed message (extra "message", the JSON below).
 * The cloud id goes on to the bind-device receivers. A message shows its notification: "type" is
 * "msg" (new message counts "sys", "reply", "all"), "game", "topic", "news" or "action" (the
 * item "id"), with "title" and "content". A "msg" notifies as the user's HTMsgRemind says.
 */
public class MiPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.welvavan.mipush.RECEIVE_MESSAGE";

    private static final String TAG = "MiPushMessageReceiver";

    static class PushMessage {
        String type;
        String title;
        String content;
        long id;
        long sys;
        long reply;
        long all;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int model = Constants.PushWay.XIAOMI.Value();
        String regId = intent.getStringExtra("reg_id");
        if (regId != null) {
            BroadcastRegistry.bindDevice(regId, model);
        }
        String json = intent.getStringExtra("message");
        if (json == null) {
            return;
        }
        Logger.i(TAG, "push message %s", json);
        PushMessage msg = JsonParser.fromJson(json, PushMessage.class);
        NotificationHelper helper = NotificationHelper.getInstance();
        if ("msg".equals(msg.type)) {
            MsgCounts counts = new MsgCounts();
            counts.sys = msg.sys;
            counts.reply = msg.reply;
            counts.all = msg.all;
            HTApplication.setMsgCounts(counts);
            BroadcastRegistry.refreshMsgCount();
            HTMsgRemind remind = AppPreferences.getInstance().getMsgRemind(AccountManager.getInstance().getUserid());
            if (remind == null) {
                remind = new HTMsgRemind();
            }
            if (remind.notification) {
                helper.notifyMessage(msg.title, msg.content, counts, remind.sound, remind.vibration);
            }
        } else if ("game".equals(msg.type)) {
            helper.notifyResource(msg.title, msg.content, msg.id, model);
        } else if ("topic".equals(msg.type)) {
            helper.notifyTopic(msg.title, msg.content, msg.id, model);
        } else if ("news".equals(msg.type)) {
            helper.notifyNews(msg.title, msg.content, msg.id, model);
        } else if ("action".equals(msg.type)) {
            helper.notifyAction(msg.title, msg.content, (int) msg.id, model);
        }
    }
}
