/*
 * Exercises the resource hub's rings tab end to end against the test app's server, whose JSON
 * store the tests read and change directly. Helpers walk the view tree (cell, row, find), pop the
 * application's started-activity queue (nextStarted) and open the hub from the home screen
 * (openRings); each test then builds every screen it reaches from the captured intent. Tests that
 * change the store (a play count, favourites, an added ring) put it back in finally. The app's
 * MediaPlayer, a Robolectric shadow reached by reflection through AudioPlayer's player field, is
 * given a 5 s length for every source.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.audio.AudioPlayer;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.area.ring.ContactRingActivity;
import com.welvavan.ui.area.ring.RingCategoryActivity;
import com.welvavan.ui.area.ring.RingLocalActivity;
import com.welvavan.ui.game.ResourceToolRingActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Rings from the resource hub's rings tab: browse by section, play and pause, favourite, set as ringtone, share, local rings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w400dp-h2400dp")
public class RingTest {

    @Before
    public void audio() {
        // The device's player: every ring file plays 5 s once prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void logOut() {
        // logIn leaves a session behind, so each test ends logged out.
        AccountManager.getInstance().logout();
    }

    /** The next started screen of the given class, skipping others. */
    static Intent nextStarted(Class<?> screen) {
        Intent next;
        // Pops started intents until one matches; intents passed over are discarded, not kept for
        // later calls. A null screen takes the first intent of any class, and an empty queue gives
        // null.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // && binds tighter than ||, so a null screen matches at once; otherwise the component
            // must be set and name the class.
            if (screen == null || next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The shown text view with this text under root, or null. */
    static View cell(View root, String text) {
        // Depth-first in child order, returning the first match; only views that are shown count,
        // so a hidden view with the same text is skipped.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row showing this ring name. */
    static View row(Activity activity, String name) {
        View found = cell(activity.getWindow().getDecorView(), name);
        // Climbs parents until the next one is a list, so the result is the whole list item; with
        // no list above, it stops at the top view whose parent is not a View.
        while (found != null && found.getParent() instanceof View && !(found.getParent() instanceof AbsListView)) {
            found = (View) found.getParent();
        }
        assertNotNull(name, found);
        return found;
    }

    static void logIn() {
        // Logs in with the test account and waits up to 10 s for the session.
        AccountModule.getInstance().login("hulu@mail.example", "hulu123");
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
    }

    /** Launcher, home, the resource button, the hub's rings tab with its first section shown. */
    static ResourceToolRingActivity openRings() {
        ToolHomeActivity home = AppRunner.startHome().get();
        // The home screen attaches the resource button's listener after setup, so the click waits
        // until the listener is there.
        assertTrue(AppRunner.waitFor(() -> {
            View button = home.findViewById(R.id.btn_resource);
            return button != null && button.hasOnClickListeners();
        }, 10000));
        home.findViewById(R.id.btn_resource).performClick();
        Intent intent = nextStarted(ResourceToolRingActivity.class);
        assertNotNull(intent);
        // The hub is built from the captured intent, as Robolectric does not launch it.
        ResourceToolRingActivity hub = Robolectric.buildActivity(ResourceToolRingActivity.class, intent)
                .setup().visible().get();
        // Taps the 铃声 label inside the tab strip; the wait then looks for a ring name from the
        // first section.
        cell(hub.findViewById(R.id.sliding_tab), "铃声").performClick();
        assertTrue("the rings tab lists the rings", AppRunner.waitFor(
                () -> AppRunner.texts(hub).contains("清晨鸟鸣"), 10000));
        return hub;
    }

    static JsonObject ring(long id) {
        // Linear search of the store's rings; the object returned is the store's own, so changing
        // it changes what the server holds.
        for (JsonElement e : TestApp.server().store.getAsJsonArray("rings")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        // Fails the test and names the missing id.
        throw new AssertionError("no ring " + id);
    }

    private static int drawableOf(View row, int id) {
        // The Robolectric shadow records the resource id each drawable was created from, so icons
        // are compared by resource id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sectionsAreNumberedAndOpenTheirPagedList() {
        ResourceToolRingActivity hub = openRings();
        View first = row(hub, "清晨鸟鸣");
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_index)).getText().toString());
        // Hot section: the most played ring is its first row, numbered from 1 again.
        View hot = row(hub, "短信叮咚");
        assertEquals("1", ((TextView) hot.findViewById(R.id.tv_index)).getText().toString());
        assertEquals("0:03", ((TextView) hot.findViewById(R.id.tv_ring_duration)).getText().toString());

        cell(hub.getWindow().getDecorView(), "查看更多热门铃声").performClick();
        Intent intent = nextStarted(RingCategoryActivity.class);
        assertNotNull("load more opens the section's list", intent);
        // The hot section's list is opened with type_id 1.
        assertEquals(1, intent.getIntExtra("type_id", -1));
        RingCategoryActivity list = Robolectric.buildActivity(RingCategoryActivity.class, intent).setup().visible().get();
        ListView listView = (ListView) list.findViewById(R.id.listview_ring);
        // 20 rings a page: the least played come with the second page, once the list's end shows.
        assertTrue("the second page follows", AppRunner.waitFor(() -> AppRunner.texts(list).contains("蝉鸣盛夏"), 10000));
        // Both pages are in the adapter once its count equals the number of rings in the store.
        assertEquals(TestApp.server().store.getAsJsonArray("rings").size(), listView.getAdapter().getCount());
        // In the paged list, the most played ring is again numbered 1.
        assertEquals("1", ((TextView) row(list, "短信叮咚").findViewById(R.id.tv_index))
                .getText().toString());
    }

    @Test
    public void aTapPlaysTheRingAndASecondTapPausesIt() {
        // The store is shared by all tests, so the starting play count is noted and written back
        // in finally.
        long plays = ring(401).get("playCount").getAsLong();
        try {
            ResourceToolRingActivity hub = openRings();
            row(hub, "清晨鸟鸣").findViewById(R.id.ly_ring).performClick();
            // The player is a private field, read through reflection.
            MediaPlayer player = ReflectionHelpers.getField(AudioPlayer.getInstance(), "player");
            assertTrue("the ring plays", AppRunner.waitFor(player::isPlaying, 5000));
            View row = row(hub, "清晨鸟鸣");
            // While the ring plays, its row shows the pause icon.
            assertEquals(R.drawable.icon_ring_pause, drawableOf(row, R.id.iv_play));
            assertTrue("the play is counted", AppRunner.waitFor(
                    () -> ring(401).get("playCount").getAsLong() == plays + 1, 10000));

            row.findViewById(R.id.ly_ring).performClick();
            // The pause is checked at once, without waiting.
            assertFalse("the second tap pauses", player.isPlaying());
            assertTrue("the row shows play again", AppRunner.waitFor(
                    () -> drawableOf(row(hub, "清晨鸟鸣"), R.id.iv_play) == R.drawable.icon_ring_play, 5000));
        } finally {
            ring(401).addProperty("playCount", plays);
        }
    }

    @Test
    public void theFavouriteIsStoredAndShownAgainOnTheNextVisit() {
        logIn();
        // The server's live favourites array; the test counts its entries and clears it
        // afterwards.
        JsonArray favourites = TestApp.server().store.getAsJsonArray("ringFavorites");
        try {
            ResourceToolRingActivity hub = openRings();
            View row = row(hub, "来电欢歌");
            assertEquals(R.drawable.icon_ring_not_favor_new, drawableOf(row, R.id.iv_ring_favor));
            row.findViewById(R.id.ly_ring).performClick();
            // The row is found again after the first tap, and its favourite button is then tapped.
            row(hub, "来电欢歌").findViewById(R.id.rly_ring_favor).performClick();
            assertTrue("the favourite reaches the server", AppRunner.waitFor(() -> favourites.size() == 1, 10000));
            // 411 is the store id of the ring tapped here.
            assertEquals(411, favourites.get(0).getAsJsonObject().get("ringId").getAsLong());

            // A second trip from home to the hub loads the list again, so the favourite icon must
            // come from the server.
            ResourceToolRingActivity again = openRings();
            assertEquals(R.drawable.icon_ring_favor_new,
                    drawableOf(row(again, "来电欢歌"), R.id.iv_ring_favor));
        } finally {
            // Removes every entry so later tests find no favourites.
            while (favourites.size() > 0) {
                favourites.remove(0);
            }
        }
    }

    @Test
    public void setAsCallRingtoneDownloadsTheRingFirst() {
        ResourceToolRingActivity hub = openRings();
        row(hub, "夜空星语").findViewById(R.id.ly_ring).performClick();
        row(hub, "夜空星语").findViewById(R.id.rly_ring_call).performClick();
        // Polls the default call ringtone until its path ends with the ring's file name, /412.wav.
        assertTrue("the downloaded ring becomes the call ringtone", AppRunner.waitFor(() -> {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                    RingtoneManager.TYPE_RINGTONE);
            return uri != null && uri.getPath().endsWith("/412.wav");
        }, 15000));
        File file = new File(RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_RINGTONE).getPath());
        // The file is a 44-byte header plus 8000 bytes per second; a 3 s ring gives 24,044 bytes,
        // so the whole file was downloaded before it was set.
        assertEquals("the whole WAV file", 44 + 8000 * ring(412).get("seconds").getAsInt(), file.length());
    }

    @Test
    public void aRingAddedToTheStoreAfterStartListsPlaysAndDownloads() {
        JsonArray rings = TestApp.server().store.getAsJsonArray("rings");
        // deepCopy keeps the store's ring 411 unchanged while the new ring is edited.
        JsonObject ring = ring(411).deepCopy();
        ring.addProperty("id", 499);
        ring.addProperty("name", "新来的铃声");
        ring.addProperty("seconds", 3);
        // in the shape of rings.json: the stand-in gives its downUrl
        ring.remove("downUrl");
        // The store is changed while holding its lock, here and again in finally.
        synchronized (TestApp.server().store) {
            rings.add(ring);
        }
        try {
            ResourceToolRingActivity hub = openRings();
            row(hub, "新来的铃声").findViewById(R.id.ly_ring).performClick();
            MediaPlayer player = ReflectionHelpers.getField(AudioPlayer.getInstance(), "player");
            assertTrue("the ring plays", AppRunner.waitFor(player::isPlaying, 5000));
            // The player's source is the files host plus /ring/499.wav, built from the new id.
            assertEquals(DataSource.toDataSource(TestApp.server().host("files") + "/ring/499.wav"),
                    shadowOf(player).getDataSource());
            // The result of this wait is not checked; the tap below follows either way.
            AppRunner.waitFor(() -> row(hub, "新来的铃声").findViewById(R.id.rly_ring_more).isShown(), 5000);
            row(hub, "新来的铃声").findViewById(R.id.rly_ring_more).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.rly_download).performClick();
            File file = new File(AppPaths.getRootDir(), "ring/499.wav");
            // 44 + 8000 × 3 = 24,044 bytes, the full 3 s file.
            assertTrue("the ring is downloaded", AppRunner.waitFor(() -> file.length() == 44 + 8000 * 3, 15000));
        } finally {
            synchronized (TestApp.server().store) {
                rings.remove(ring);
            }
        }
    }

    @Test
    public void shareSendsTheRingToQzone() {
        PackageInfo qzone = new PackageInfo();
        qzone.packageName = "com.qzone";
        // Installs a package named com.qzone, so the share dialog lists the QQ空间 target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qzone);
        ResourceToolRingActivity hub = openRings();
        row(hub, "电子脉冲").findViewById(R.id.ly_ring).performClick();
        AppRunner.waitFor(() -> row(hub, "电子脉冲").findViewById(R.id.rly_ring_more).isShown(), 5000);
        row(hub, "电子脉冲").findViewById(R.id.rly_ring_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rly_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(dialog.getWindow().getDecorView()).contains("QQ空间"), 5000));
        GridView grid = find(dialog.getWindow().getDecorView(), GridView.class);
        // The label's position in the grid's text list is used as both the child index and the
        // item position.
        int qq = AppRunner.texts(grid).indexOf("QQ空间");
        grid.performItemClick(grid.getChildAt(qq), qq, qq);
        // A null class takes the first started activity, whatever it is.
        Intent sent = nextStarted(null);
        assertNotNull("the share goes to Qzone", sent);
        assertEquals("com.qzone", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("电子脉冲"));
    }

    @Test
    public void contactRingtoneIsSetOnThePickedContact() {
        // Registers the Contacts provider below under the contacts authority, so the picker's
        // query and the update reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ResourceToolRingActivity hub = openRings();
        row(hub, "闹钟晨光").findViewById(R.id.ly_ring).performClick();
        AppRunner.waitFor(() -> row(hub, "闹钟晨光").findViewById(R.id.rly_ring_more).isShown(), 5000);
        row(hub, "闹钟晨光").findViewById(R.id.rly_ring_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rly_contacts)
                .performClick();
        Intent[] picker = new Intent[1];
        assertTrue("once downloaded, the contact picker opens", AppRunner.waitFor(
                () -> (picker[0] = nextStarted(ContactRingActivity.class)) != null, 15000));
        ContactRingActivity contacts = Robolectric.buildActivity(ContactRingActivity.class, picker[0]).setup().visible().get();
        ListView list = (ListView) contacts.findViewById(R.id.listview_ring);
        AppRunner.waitFor(() -> list.getChildCount() > 0, 5000);
        assertEquals("小明", ((TextView) list.getChildAt(0)).getText().toString());
        // The click passes the adapter's item id for row 0; the update below matches only when the
        // first argument is 7.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        // The custom ringtone value stored by the provider's update must point at the downloaded
        // ring.
        assertTrue(Contacts.ringtone.endsWith("/415.wav"));
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void localRingsPlayAndSetTheDownloadedRing() {
        ResourceToolRingActivity hub = openRings();
        row(hub, "电子脉冲").findViewById(R.id.ly_ring).performClick();
        AppRunner.waitFor(() -> row(hub, "电子脉冲").findViewById(R.id.rly_ring_more).isShown(), 5000);
        row(hub, "电子脉冲").findViewById(R.id.rly_ring_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rly_download)
                .performClick();
        // The download lands under the app root at ring/<id>.wav; the wait below checks the full
        // length from the store's seconds.
        File file = new File(AppPaths.getRootDir(), "ring/413.wav");
        assertTrue("the ring is downloaded", AppRunner.waitFor(
                () -> file.length() == 44 + 8000 * ring(413).get("seconds").getAsInt(), 15000));

        cell(hub.getWindow().getDecorView(), "本地铃声").performClick();
        Intent intent = nextStarted(RingLocalActivity.class);
        assertNotNull("本地铃声 opens the local rings", intent);
        RingLocalActivity local = Robolectric.buildActivity(RingLocalActivity.class, intent).setup().visible().get();
        assertTrue("the downloaded ring shows", AppRunner.waitFor(() -> AppRunner.texts(local).contains("电子脉冲"), 10000));
        row(local, "电子脉冲").performClick();
        MediaPlayer player = ReflectionHelpers.getField(AudioPlayer.getInstance(), "player");
        assertTrue("the ring plays", AppRunner.waitFor(player::isPlaying, 5000));
        // The local list plays the file on disk, not the server's URL.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player).getDataSource());
        assertEquals(R.drawable.icon_ring_pause, drawableOf(row(local, "电子脉冲"), R.id.iv_play));

        // Tapping the row's tv_3 button must make this file the default alarm.
        row(local, "电子脉冲").findViewById(R.id.tv_3).performClick();
        assertEquals("the ring is the alarm now", file.getAbsolutePath(), RingtoneManager.getActualDefaultRingtoneUri(
                RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_ALARM).getPath());
    }

    /** The device's contacts: one contact, 小明 (id 7), whose custom ringtone an update sets. */
    public static class Contacts extends PictureTest.MediaProvider {
        /**
         * Static, so the value written by update stays readable after the provider instance; it
         * starts empty.
         */
        static String ringtone = "";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri or selection, returns the same single contact with id
            // 7.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{7L, "小明"});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only the contact with id 7 is updated; any other id changes nothing and reports 0
            // rows.
            if (!"7".equals(args[0])) {
                return 0;
            }
            ringtone = values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
            return 1;
        }
    }

    /**
     * Depth-first, checking the root first; returns the first view of the given type, or null when
     * there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
