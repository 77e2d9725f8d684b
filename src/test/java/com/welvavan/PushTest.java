/*
 * Checks that pushed messages become system notifications whose taps open the screen the message
 * names. It covers both the case where no screen of the app is alive and the case where the home
 * screen is running. push delivers a JSON message through the receiver's broadcast and idles the
 * main looper. device exposes Robolectric's notification shadow, so notifications can be read by
 * id. tap fires a notification's PendingIntent, builds the screen it starts and returns the intent
 * that screen forwards. BaseActivity.currentActivity is cleared first in each case that simulates
 * a fresh process, because the tap's target depends on whether a screen is alive.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welvavan.mipush.MiPushMessageReceiver;
import com.welvavan.service.NotificationHelper;
import com.welvavan.ui.area.news.NewsDetailActivity;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.game.ResourceCuzAcitivity;
import com.welvavan.ui.profile.MessageHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push notifications: a pushed item shows its notification, the tap opens its screen, cancelling removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushTest {

    /** Delivers a pushed message through the app's push receiver, as the push client does. */
    static void push(String json) {
        // The message travels as a JSON string in the "message" extra, on the same action that
        // carries "reg_id" for registration.
        Intent intent = new Intent(MiPushMessageReceiver.ACTION).putExtra("message", json);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the receiver on the main looper, so the notification is posted by the time
        // push returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The notification manager's shadow lets the tests read posted notifications by id, or get
     * null once one is cancelled.
     */
    static ShadowNotificationManager device() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushedItemsShowNotificationsThatOpenTheirScreens() {
        // The app is not running: the tap starts the home screen, which forwards to the topic.
        BaseActivity.currentActivity = null; // a new process: no screen of the app is alive
        push("{\"type\":\"topic\",\"title\":\"热帖推荐\",\"content\":\"去看看大家在聊什么\",\"id\":5002}");
        // The notification is posted under the pushed item's id, 5002 here.
        Notification topic = device().getNotification(5002);
        assertNotNull("the topic's notification is shown", topic);
        assertEquals("热帖推荐", topic.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The channel is looked up by the item id as a string. IMPORTANCE_DEFAULT is the level at
        // which a notification alerts rather than arriving silently.
        assertEquals("alerting channel", NotificationManager.IMPORTANCE_DEFAULT,
                ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
                        Context.NOTIFICATION_SERVICE)).getNotificationChannel("5002").getImportance());
        // getSavedIntent reads the intent wrapped in the PendingIntent without firing it. With no
        // screen alive, the intent carries the destination name in "nextintent" and the item id in
        // "id".
        Intent tap = shadowOf(topic.contentIntent).getSavedIntent();
        assertEquals("TopicDetailActivity", tap.getStringExtra("nextintent"));
        assertEquals(5002L, tap.getLongExtra("id", 0));
        // Building the launched screen must forward to TopicDetailActivity, with the id now passed
        // as postID.
        Robolectric.buildActivity(screen(tap), tap).setup();
        Intent opened = LoginTest.nextStarted(TopicDetailActivity.class);
        assertNotNull("the home screen forwards to the topic", opened);
        assertEquals(5002L, opened.getLongExtra("postID", 0));

        // The app is running (launched from the launcher): the tap opens the news item directly.
        AppRunner.startHome();
        push("{\"type\":\"news\",\"title\":\"今日资讯\",\"content\":\"新游上线\",\"id\":3001}");
        Notification news = device().getNotification(3001);
        Intent direct = shadowOf(news.contentIntent).getSavedIntent();
        // With the home screen alive, the PendingIntent names NewsDetailActivity itself and passes
        // the id as NEWS_ID, with no forwarding step.
        assertEquals(NewsDetailActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(3001L, direct.getLongExtra("NEWS_ID", 0));

        // Only 3001 is cancelled; the check that follows confirms that 5002 is still shown.
        NotificationHelper.getInstance().cancelById(3001);
        assertNull("cancelling removes it", device().getNotification(3001));
        assertTrue(device().getNotification(5002) != null);
    }

    @Test
    public void eachPushOpensWhatItNamesWhileTheAppIsNotRunning() throws Exception {
        BaseActivity.currentActivity = null; // a new process: no screen alive, no message notification
        // Clears any message notification left from an earlier push, so tap(0, ...) finds the one
        // posted by the msg push below.
        NotificationHelper.getInstance().cancelMessageNotification();
        push("{\"type\":\"topic\",\"title\":\"热帖\",\"content\":\"看看\",\"id\":5002}");
        push("{\"type\":\"game\",\"title\":\"新游\",\"content\":\"上线\",\"id\":1001}");
        // The msg push carries counts instead of an id, and its notification is read back under id
        // 0.
        push("{\"type\":\"msg\",\"title\":\"新消息\",\"content\":\"1条\",\"sys\":1,\"reply\":0,\"all\":1}");
        // All three notifications coexist, and each one's tap must reach its own screen with its
        // own id extra.
        assertEquals(5002L, tap(5002, TopicDetailActivity.class).getLongExtra("postID", 0));
        assertEquals(1001L, tap(1001, ResourceCuzAcitivity.class).getLongExtra("GAME_ID", 0));
        assertNotNull(tap(0, MessageHistoryActivity.class));
    }

    /** Taps the shown notification (its PendingIntent fires) and follows the home screen it starts. */
    private static Intent tap(int id, Class<?> target) throws Exception {
        // send fires the PendingIntent as a tap would; the activity it starts is then taken from
        // the application shadow.
        device().getNotification(id).contentIntent.send();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(screen(home), home).setup();
        // Returns what the home screen started for target after being built, so the caller can
        // check the forwarded extras.
        return LoginTest.nextStarted(target);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> screen(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
