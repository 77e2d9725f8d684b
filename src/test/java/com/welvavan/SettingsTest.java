/*
 * Drives the settings screen and the screens it leads to, against the TestApp stub server and the
 * app's preference singletons. openSettings opens settings from the home screen's me tab by taking
 * the started intent. signIn logs in with the first session in the store, without any network
 * log-in. openMessageSettings builds on openSettings, and all three are static and
 * package-visible. The tests change settings, then read them back from a fresh screen, from
 * AppPreferences or StorageSettings, or from the server store. Tests that edit the store restore
 * it in finally blocks.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.controller.StorageSettings;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.AccountManager;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.SessionInfo;
import com.welvavan.framework.base.widget.dialog.CommonMenuDialog;
import com.welvavan.service.NotificationHelper;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.loginAndRegister.LoginActivity;
import com.welvavan.ui.settings.DownloadPathActivity;
import com.welvavan.ui.settings.MessageManagerActivity;
import com.welvavan.ui.settings.SettingsActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.widget.dialog.NetModeDialog;
import com.welvavan.widget.dialog.standard.ChoiceDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen from the me tab: toggles kept, cache, download path, account state, logout, developer menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SettingsTest {

    @After
    public void logOut() {
        // Clears the AccountManager singleton's login so the next test starts logged out.
        AccountManager.getInstance().logout();
    }

    /** From the launcher: home, the me tab, its settings link. */
    static ActivityController<SettingsActivity> openSettings(ToolHomeActivity home) {
        home.findViewById(R.id.me_place_holder).performClick();
        // The result of this wait is not asserted: if the link never appears, the click on the
        // next line fails instead.
        AppRunner.waitFor(() -> home.findViewById(R.id.rly_setting) != null && home.findViewById(R.id.rly_setting).isShown(), 10000);
        home.findViewById(R.id.rly_setting).performClick();
        Intent intent = LoginTest.nextStarted(SettingsActivity.class);
        assertNotNull("the me tab opens the settings", intent);
        // Returns the controller, not the activity, so callers can pause, resume or destroy the
        // screen.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible();
    }

    /** Signs in as user 1 with the stand-in's stored session. */
    static JsonObject signIn() {
        // Uses element 0 of sessions. That is why the account test later puts its removed session
        // back at index 0.
        JsonObject stored = TestApp.server().store.getAsJsonArray("sessions").get(0).getAsJsonObject();
        SessionInfo session = new SessionInfo();
        session.key = stored.get("key").getAsString();
        session.user = new LoginUserInfo();
        session.user.userID = stored.get("userID").getAsLong();
        // Only key and userID are filled in on the SessionInfo passed to AccountManager.login.
        AccountManager.getInstance().login(session);
        return stored;
    }

    /**
     * Searches the whole dialog window from its decor view, and ignores whether a match was found.
     */
    private static void clickText(Dialog dialog, String text) {
        clickText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that clicks the first shown TextView whose full text equals text. It
     * returns true to stop at that first click, and false if no view matched.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            view.performClick();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void togglesAreStoredAndReadBackByTheNextSettingsScreen() {
        ToolHomeActivity home = AppRunner.startHome().get();
        ActivityController<SettingsActivity> first = openSettings(home);
        SettingsActivity settings = first.get();
        // Records the starting state of each check box, so the test holds whatever the defaults
        // are. It then expects every one to be flipped after the reopen.
        boolean autoUpdate = ((CheckBox) settings.findViewById(R.id.check_box_auto_update)).isChecked();
        boolean deleteApk = ((CheckBox) settings.findViewById(R.id.delete_apk)).isChecked();
        boolean autoPlay = ((CheckBox) settings.findViewById(R.id.setting_cb_auto_play_video)).isChecked();
        settings.findViewById(R.id.check_box_auto_update).performClick();
        settings.findViewById(R.id.delete_apk).performClick();
        settings.findViewById(R.id.setting_cb_auto_play_video).performClick();

        settings.findViewById(R.id.rlv_netmod_pic).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetModeDialog);
        // Each network-mode row opens a NetModeDialog, and the choice is made by clicking the
        // option whose text equals the string resource.
        clickText(ShadowDialog.getLatestDialog(), settings.getString(R.string.netmod_onlywifi));
        settings.findViewById(R.id.rlv_netmod_video).performClick();
        clickText(ShadowDialog.getLatestDialog(), settings.getString(R.string.netmod_all));

        assertFalse(AppPreferences.getInstance().isBrowser());
        settings.findViewById(R.id.browser).performClick();
        // The browser switch is stored only after its dialog is confirmed, as the isBrowser checks
        // before and after show.
        clickText(ShadowDialog.getLatestDialog(), "确定更改");
        assertTrue(AppPreferences.getInstance().isBrowser());
        // Destroys the first screen before opening a second one, so the second instance shows only
        // what was stored.
        first.pause().stop().destroy();

        SettingsActivity again = openSettings(home).get();
        assertEquals(!autoUpdate, ((CheckBox) again.findViewById(R.id.check_box_auto_update)).isChecked());
        assertEquals(!deleteApk, ((CheckBox) again.findViewById(R.id.delete_apk)).isChecked());
        assertEquals(!autoPlay, ((CheckBox) again.findViewById(R.id.setting_cb_auto_play_video)).isChecked());
        assertEquals(again.getString(R.string.netmod_onlywifi),
                ((TextView) again.findViewById(R.id.tv_topicpic_op)).getText().toString());
        assertEquals(again.getString(R.string.netmod_all),
                ((TextView) again.findViewById(R.id.tv_topicvideo_op)).getText().toString());
        // After choosing Wi-Fi only for pictures, the stored picture mode read from AppPreferences
        // is expected to be TOPIC_NONE.
        assertEquals(AppPreferences.TopicFilterConstants.TOPIC_NONE, AppPreferences.getInstance().getTopicPic());
    }

    @Test
    public void clearCacheEmptiesTheCacheAndShowsTheNewSize() throws Exception {
        // A 300 KiB file in the app's cache directory makes sure the shown size is not 0M before
        // clearing.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "settings-test/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }
        SettingsActivity settings = openSettings(AppRunner.startHome().get()).get();
        TextView size = settings.findViewById(R.id.tv_cache_size);
        // The size text is filled in later, so the test waits for text that is non-empty and
        // different from 0M.
        assertTrue(AppRunner.waitFor(() -> size.getText().length() > 0 && !"0M".equals(size.getText().toString()), 10000));

        settings.findViewById(R.id.rly_clear_cache).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof CommonMenuDialog);
        ListView items = findList(menu.getWindow().getDecorView());
        // Clicks the menu's first item at position 0. The checks after it expect this to empty the
        // cache and delete the file.
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertTrue(AppRunner.waitFor(() -> "0M".equals(size.getText().toString()), 10000));
        assertFalse(cached.exists());
    }

    /**
     * Depth-first search that returns the first ListView under view, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void theChosenDownloadPathShowsAndNewDownloadsGoThere() {
        ToolHomeActivity home = AppRunner.startHome().get();
        ActivityController<SettingsActivity> controller = openSettings(home);
        SettingsActivity settings = controller.get();
        settings.findViewById(R.id.rlv_download_path).performClick();
        Intent intent = LoginTest.nextStarted(DownloadPathActivity.class);
        assertNotNull(intent);
        // The download-path tip stays GONE on the settings screen while the test runs.
        assertEquals(View.GONE, settings.findViewById(R.id.download_path_tip).getVisibility());
        // Pauses the settings screen while the chooser is in front. Resuming it later lets it show
        // the path that was chosen.
        controller.pause();
        DownloadPathActivity chooser = Robolectric.buildActivity(DownloadPathActivity.class, intent).setup().get();
        ListView list = chooser.findViewById(R.id.list_download_path);
        assertTrue(list.getCount() > 1);
        String chosen = (String) list.getItemAtPosition(list.getCount() - 1);
        // Picks the list's last entry. A null view is allowed because the position drives the
        // click.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertTrue(chooser.isFinishing());
        // Choosing an entry stores it as StorageSettings' secondary path and closes the chooser.
        assertEquals(chosen, StorageSettings.getInstance().getSecondaryPath());
        controller.resume();
        assertTrue(((TextView) settings.findViewById(R.id.current_download_path)).getText().toString().contains(chosen));

        controller.pause().stop().destroy();
        home.findViewById(R.id.src_place_holder).performClick();
        long appid = TestApp.server().store.getAsJsonArray("games").get(0).getAsJsonObject().get("appid").getAsLong();
        assertTrue(AppRunner.waitFor(() -> DownloadTest.shows(home, appid, R.string.download), 10000));
        DownloadTest.button(home, appid).performClick();
        assertTrue("the download lands in the chosen folder", AppRunner.waitFor(() -> {
            Order order = StreamManager.getInstance().getOrder(String.valueOf(appid));
            // Requires chosen plus the separator, so a folder that merely starts with the same
            // name does not count. For example, with chosen "/a/dl", "/a/dl2/x.apk" fails and
            // "/a/dl/x.apk" passes. The file must also exist.
            return order != null && order.getPath().startsWith(chosen + File.separator) && new File(order.getPath()).exists();
        }, 10000));
    }

    @Test
    public void signedInTheAccountStateShowsAndLogoutReturnsTheMeTabToLoggedOut() {
        // Logs in before the home screen starts, so home and settings both open in the logged-in
        // state.
        JsonObject stored = signIn();
        ActivityController<ToolHomeActivity> homeController = AppRunner.startHome();
        ToolHomeActivity home = homeController.get();
        ActivityController<SettingsActivity> controller = openSettings(home);
        SettingsActivity settings = controller.get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rly_safe).getVisibility());
        // With a logged-in user, the account row and the logout row are both visible.
        assertEquals("绑定QQ", ((TextView) settings.findViewById(R.id.tv_safe)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ly_logout).getVisibility());
        JsonArray sessions = TestApp.server().store.getAsJsonArray("sessions");
        JsonObject user = LoginTest.user(stored.get("userID").getAsLong());
        try {
            // The good-game switch is read from the stand-in, and turning it off is stored there and here.
            CheckBox findGame = settings.findViewById(R.id.findgame);
            // The good-game switch starts checked once the server's value has arrived, hence the
            // wait before clicking.
            assertTrue(AppRunner.waitFor(findGame::isChecked, 10000));
            findGame.performClick();
            assertTrue(AppRunner.waitFor(() -> user.has("notice_goodgame") && !AppPreferences.getInstance().isFindGame(), 10000));
            // Turning the switch off writes notice_goodgame = 0 onto the user's entry in the
            // store.
            assertEquals(0, user.get("notice_goodgame").getAsInt());

            settings.findViewById(R.id.ly_logout).performClick();
            ChoiceDialog dialog = (ChoiceDialog) ShadowDialog.getLatestDialog();
            // Confirms the logout with the dialog's right-hand choice. The next lines check that
            // login is cleared, settings finish and the log-in screen starts.
            dialog.findViewById(R.id.tv_right_choice).performClick();
            assertFalse(AccountManager.getInstance().isLogin());
            assertTrue(settings.isFinishing());
            assertNotNull("logout opens the log-in screen", LoginTest.nextStarted(LoginActivity.class));
            // JsonArray.contains compares by content, so this waits for the server to drop the
            // stored session.
            assertTrue("the stand-in ends the session", AppRunner.waitFor(() -> !sessions.contains(stored), 10000));
            controller.pause().stop().destroy();
            // Resumes home after settings are gone, so the me tab refreshes into its logged-out
            // form.
            homeController.resume();
            assertTrue(AppRunner.waitFor(() -> home.findViewById(R.id.tv_login).isShown(), 10000));
        } finally {
            // Undoes the store changes even when an assertion failed above.
            user.remove("notice_goodgame");
            // Puts the removed session back at index 0 to keep signIn's get(0) working. For
            // example, [s, t] became [t]: rest = [t], the list is emptied, s is added, then t,
            // giving [s, t].
            if (!sessions.contains(stored)) {
                JsonArray rest = sessions.deepCopy();
                while (sessions.size() > 0) {
                    sessions.remove(0);
                }
                sessions.add(stored);
                sessions.addAll(rest);
            }
        }
    }

    @Test
    public void theDeveloperMenuShowsOnlyInDebugBuilds() {
        ToolHomeActivity home = AppRunner.startHome().get();
        SettingsActivity release = openSettings(home).get();
        assertFalse(release.findViewById(R.id.tv_developer).isShown());

        // Sets the debuggable flag on the running application's ApplicationInfo, so the next
        // settings screen opened treats the build as debug.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SettingsActivity debug = openSettings(home).get();
        assertTrue(debug.findViewById(R.id.tv_developer).isShown());
    }

    /** From the launcher: home, the me tab, settings, its notifications link. */
    static MessageManagerActivity openMessageSettings(ToolHomeActivity home) {
        openSettings(home).get().findViewById(R.id.tv_notification).performClick();
        Intent intent = LoginTest.nextStarted(MessageManagerActivity.class);
        assertNotNull("the notifications link opens the message settings", intent);
        return Robolectric.buildActivity(MessageManagerActivity.class, intent).setup().visible().get();
    }

    /** The message switches are kept per user, and a pushed message follows them. */
    @Test
    public void messageNotificationSwitchesAreKeptAndPushedMessagesFollowThem() {
        // Logs in before opening the screen because the message switches are kept per user.
        signIn();
        ToolHomeActivity home = AppRunner.startHome().get();
        MessageManagerActivity manager = openMessageSettings(home);
        CheckBox notification = manager.findViewById(R.id.msg_notification);
        assertTrue(notification.isChecked());
        notification.performClick();
        // Finishes the first screen so the second one has to read the switch state back.
        manager.finish();

        MessageManagerActivity again = openMessageSettings(home);
        assertFalse("read back on reopening", ((CheckBox) again.findViewById(R.id.msg_notification)).isChecked());
        String message = "{\"type\":\"msg\",\"title\":\"新消息\",\"content\":\"你有1条新消息\",\"sys\":0,\"reply\":1,\"all\":1}";
        // Clears any earlier message notification, so getNotification(0) shows only what this push
        // produced.
        NotificationHelper.getInstance().cancelMessageNotification();
        PushTest.push(message);
        assertNull("switched off: no notification", PushTest.device().getNotification(0));

        again.findViewById(R.id.msg_notification).performClick();
        // Turns notifications back on and flips the sound switch. The assertions then expect no
        // sound but still vibration.
        again.findViewById(R.id.msg_sound).performClick();
        PushTest.push(message);
        Notification shown = PushTest.device().getNotification(0);
        assertNotNull("switched on: notified", shown);
        assertNull("without sound", shown.sound);
        assertNotNull("still vibrates", shown.vibrate);
        // Cancels the notification so it does not carry over to other tests.
        NotificationHelper.getInstance().cancelMessageNotification();
    }
}
