/*
 * Posts and cancels the app's status-bar notifications for messages, game resources, topics, news
 * and actions. Each notify method builds an Intent for its target screen and hands it to
 * showNotification, which wraps it in a PendingIntent, sets sound and vibration (on a per-id
 * channel from Oreo on) and posts it. When the app has not been launched, the Intent instead opens
 * a home activity and names the target in a "nextintent" extra. The numeric content id, narrowed
 * to an int, serves as notification id, request code and channel id, so cancelById and
 * cancelNotification must receive that same id. Message notifications use id 0 and are gated by a
 * flag that only cancelMessageNotification clears.
 */
package com.welvavan.service;

import com.welvavan.bbs.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.ui.action.ActionDetailActivity;
import com.welvavan.ui.action.CompatActionDetailActivity;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.ui.profile.MessageHistoryActivity;
import com.tencent.smtt.sdk.QbSdk;

public class NotificationHelper {

    /**
     * Created by getInstance on first use and then reused.
     */
    private static NotificationHelper instance = null;

    /**
     * Looks up the system NotificationManager once through the application context, so every later
     * call goes through that one manager.
     */
    private NotificationHelper() {
        notificationManager = (NotificationManager) ApplicationHolder.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance() {
        if (instance == null)
            instance = new NotificationHelper();
        return instance;
    }

    /**
     * Java runs this null initializer before the constructor body even though the field is
     * declared below it, so the manager assigned in the constructor is kept.
     */
    private NotificationManager notificationManager = null;

    // Set while the message notification is shown; reset by cancelMessageNotification()
    private boolean messageNotifying = false;

    /**
     * A null tag cancels id 0, the id notifyMessage posts under. Any other tag must be a decimal
     * id: "42" cancels notification 42, while a non-numeric tag makes Integer.valueOf throw
     * NumberFormatException. This method leaves messageNotifying set, so cancelling with null does
     * not let a new message notification through.
     */
    public void cancelNotification(String tag) {
        if (tag == null) {
            notificationManager.cancel(0);
        } else {
            int tagId = Integer.valueOf(tag);
            notificationManager.cancel(tagId);
        }
    }

    public void notifyMessage(CharSequence title, CharSequence msg, MsgCounts msgCounts,
            boolean isSound, boolean isVibration) {
        // While the flag is set, later calls are dropped rather than updating the shown
        // notification, so a new title or new counts appear only after cancelMessageNotification
        // resets it.
        if (!messageNotifying) {
            messageNotifying = true;
            // On a cold start the home activity, or the tool home activity depending on
            // UiHelper.useHomeActivity, is launched with the target named in "nextintent".
            // msgCounts is attached on both paths.
            if (!HTApplication.isAppLaunched()) {
                // Start through the home activity, which forwards to the target named in "nextintent"
                Intent in = new Intent();
                in.putExtra("currentIdx", 0);
                in.putExtra("nextintent", "MessageHistoryActivity");
                in.putExtra("msgCounts", msgCounts);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String s = UiHelper.useHomeActivity() ? HomeActivity.class.getName()
                        : "com.welvavan.ui.home.ToolHomeActivity";
                in.setComponent(new ComponentName(ApplicationHolder.getInstance().getAppContext(), s));
                showNotification(title, msg, in, 0, isSound, isVibration);
            } else {
                Intent in = new Intent();
                in.putExtra("msgCounts", msgCounts);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.setClass(ApplicationHolder.getInstance().getAppContext(), MessageHistoryActivity.class);
                // The event is recorded only on the launched path, at the moment the notification
                // is posted rather than when it is tapped.
                EventTracker.getInstance().trackEvent("enter_message_center_by_notification_and_red_tip");
                showNotification(title, msg, in, 0, isSound, isVibration);
            }
        }
    }

    public void notifyResource(CharSequence title, CharSequence msg, long id, int model) {
        // The long id passes through its decimal string to Integer.valueOf. An id above
        // Integer.MAX_VALUE, such as 2147483648, throws NumberFormatException before anything is
        // posted. An id within range replaces any notification already shown under it, and an id
        // of 0 shares the message notification's slot.
        String tag = String.valueOf(id);
        if (!HTApplication.isAppLaunched()) {
            Intent in = new Intent();
            in.putExtra("currentIdx", 0);
            in.putExtra("nextintent", "ResourceCuzAcitivity");
            // The cold-start extras use the generic "id" and "model" keys, whereas the launched
            // path uses screen-specific keys such as GAME_ID and PUSH_MODEL, so each branch must
            // match the activity that reads it.
            in.putExtra("id", id);
            in.putExtra("model", model);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String s = UiHelper.useHomeActivity() ? HomeActivity.class.getName()
                    : "com.welvavan.ui.home.ToolHomeActivity";
            in.setComponent(new ComponentName(ApplicationHolder.getInstance().getAppContext(), s));
            showNotification(title, msg, in, Integer.valueOf(tag), true, true);
        } else {
            Intent in = new Intent();
            in.putExtra("GAME_ID", id);
            in.putExtra("TONGJI_PAGE", "game_recommend_push");
            in.putExtra("FROM_NOTIFICATION", true);
            in.putExtra("PUSH_MODEL", model);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setClass(ApplicationHolder.getInstance().getAppContext(), ResourceCuzAcitivity.class);
            showNotification(title, msg, in, Integer.valueOf(tag), true, true);
        }
    }

    public void notifyTopic(CharSequence title, CharSequence msg, long id, int model) {
        // Uses the same id narrowing and routing as notifyResource; when the app is running, the
        // id is sent as "postID".
        String tag = String.valueOf(id);
        if (!HTApplication.isAppLaunched()) {
            Intent in = new Intent();
            in.putExtra("currentIdx", 0);
            in.putExtra("nextintent", "TopicDetailActivity");
            in.putExtra("id", id);
            in.putExtra("model", model);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String s = UiHelper.useHomeActivity() ? HomeActivity.class.getName()
                    : "com.welvavan.ui.home.ToolHomeActivity";
            in.setComponent(new ComponentName(ApplicationHolder.getInstance().getAppContext(), s));
            showNotification(title, msg, in, Integer.valueOf(tag), true, true);
        } else {
            Intent in = new Intent();
            in.putExtra("postID", id);
            in.putExtra("FROM_NOTIFICATION", true);
            in.putExtra("PUSH_MODEL", model);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setClass(ApplicationHolder.getInstance().getAppContext(), TopicDetailActivity.class);
            showNotification(title, msg, in, Integer.valueOf(tag), true, true);
        }
    }

    public void notifyNews(CharSequence title, CharSequence msg, long id, int model) {
        // Follows the same pattern; when the app is running, the id is sent as "NEWS_ID".
        String tag = String.valueOf(id);
        if (!HTApplication.isAppLaunched()) {
            Intent in = new Intent();
            in.putExtra("currentIdx", 0);
            in.putExtra("nextintent", "NewsDetailActivity");
            in.putExtra("id", id);
            in.putExtra("model", model);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String s = UiHelper.useHomeActivity() ? HomeActivity.class.getName()
                    : "com.welvavan.ui.home.ToolHomeActivity";
            in.setComponent(new ComponentName(ApplicationHolder.getInstance().getAppContext(), s));
            showNotification(title, msg, in, Integer.valueOf(tag), true, true);
        } else {
            Intent in = new Intent();
            in.putExtra("NEWS_ID", id);
            in.putExtra("FROM_NOTIFICATION", true);
            in.putExtra("PUSH_MODEL", model);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setClass(ApplicationHolder.getInstance().getAppContext(), NewsDetailActivity.class);
            showNotification(title, msg, in, Integer.valueOf(tag), true, true);
        }
    }

    public void notifyAction(CharSequence title, CharSequence msg, int id, int model) {

        // An int id cannot overflow this conversion. The cold-start path widens it to long for
        // "id" to match the other notify methods, while the launched path puts it as an int
        // "action_id".
        String tag = String.valueOf(id);
        if (!HTApplication.isAppLaunched()) {
            Intent in = new Intent();
            in.putExtra("currentIdx", 0);
            in.putExtra("nextintent", "ActionDetailActivity");
            in.putExtra("id", (long) id);
            in.putExtra("model", model);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String s = UiHelper.useHomeActivity() ? HomeActivity.class.getName()
                    : "com.welvavan.ui.home.ToolHomeActivity";
            in.setComponent(new ComponentName(ApplicationHolder.getInstance().getAppContext(), s));
            showNotification(title, msg, in, Integer.valueOf(tag), true, true);
        } else {
            Intent in = new Intent();
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Use the X5 web view page only when its core is ready
            if (QbSdk.isTbsCoreInited()) {
                in.putExtra("action_id", id);
                in.setClass(ApplicationHolder.getInstance().getAppContext(), ActionDetailActivity.class);
            } else {
                in.putExtra("action_id", id);
                in.setClass(ApplicationHolder.getInstance().getAppContext(), CompatActionDetailActivity.class);
            }

            showNotification(title, msg, in, Integer.valueOf(tag), true, true);
        }
    }

    /**
     * tag is the int notification id. It serves as the PendingIntent request code, as the Oreo
     * channel id in text form and as the id passed to notify, so a later call with the same tag
     * replaces this notification.
     */
    public void showNotification(CharSequence title, CharSequence msg, Intent intent, int tag,
            boolean isSound, boolean isVibration) {

        // Android 12 and later require the mutability to be stated.
        PendingIntent pd = PendingIntent.getActivity(ApplicationHolder.getInstance().getAppContext(), tag, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Builds an android.resource URI from the package name and the resource id of the bundled
        // msg sound.
        Uri sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + ApplicationHolder.getInstance().getAppContext().getPackageName()
                + "/" + R.raw.msg);
        // The pattern is in milliseconds: no delay, vibrate 500, pause 500, vibrate 500.
        long[] vibrate = new long[] {
                0, 500, 500, 500
        };

        Notification notification;
        // From Oreo on, the channel id is the notification id as text, so each id gets its own
        // channel, all named "notify". On these versions the channel rather than the notification's
        // sound and vibrate fields decides the alert, so the requested sound and vibration are set
        // on the channel.
        if (DeviceUtils.isAtLeastOreo()) {
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(tag),
                    "notify", NotificationManager.IMPORTANCE_DEFAULT);
            if (isSound)
                notificationChannel.setSound(sound, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            else
                notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(isVibration);
            if (isVibration)
                notificationChannel.setVibrationPattern(vibrate);
            // Android fixes a channel's sound and vibration when the channel is first created.
            // Creating an existing id again keeps the original settings, so a reused tag ignores
            // new isSound or isVibration values.
            notificationManager.createNotificationChannel(notificationChannel);


            // Passing the same id string binds this builder to the channel just created.
            android.app.Notification.Builder builder =
                    new android.app.Notification.Builder(ApplicationHolder.getInstance().getAppContext(), String.valueOf(tag))
                    .setContentIntent(pd)
                    .setSmallIcon(HTApplication.appIconRes)
                    .setTicker(msg)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(msg);
            notification = builder.build();
        } else {
            // Before Oreo there are no channels, so the compat builder is built without a channel
            // id and the fields set below supply the alert.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationHolder.getInstance().getAppContext())
                    .setContentIntent(pd)
                    .setSmallIcon(HTApplication.appIconRes)
                    .setTicker(msg)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(msg);
            notification = mBuilder.build();
        }
        // Sound and vibration are written to the notification on every version; before Oreo these
        // fields alone make it ring or vibrate.
        if (isSound)
            notification.sound = sound;

        if (isVibration)
            notification.vibrate = vibrate;
        // Auto-cancel removes the notification once it is tapped, and a later notify with the same
        // tag replaces it.
        notificationManager.notify(tag, notification);
    }

    /**
     * Narrows the id exactly as the notify methods do, so it removes what they posted for that id;
     * an id beyond int range throws NumberFormatException.
     */
    public void cancelById(long id) {
        String tag = String.valueOf(id);
        notificationManager.cancel(Integer.valueOf(tag));
    }

    /**
     * This is the only place that clears messageNotifying, so notifyMessage posts again only after
     * this runs.
     */
    public void cancelMessageNotification() {
        notificationManager.cancel(0);
        messageNotifying = false;
    }

}
