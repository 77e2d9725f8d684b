/*
 * Exercises buying and applying profile space backgrounds against the StubServer's shared JSON
 * store, so each test snapshots and restores what it changes. keep deep-copies user 1 and the
 * spaceOwned and spaceCodes arrays before each test. restore logs out and writes the copies back
 * afterwards, so a purchase or a redemption does not carry into later tests. Both tests go through
 * firstRow, which opens the own profile and its space settings, and then preview, which taps one
 * cell and waits for that style's page. page finds that page by matching the style id in each
 * fragment's arguments.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.module.profile.ProfileSpaceStyle;
import com.welvavan.ui.profile.ProfileDetailActivity;
import com.welvavan.ui.profile.SpaceSettingActivity;
import com.welvavan.ui.profile.SpaceStylePreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Space backgrounds from the own profile: browse by category, preview, buy with credits, redeem a code, apply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SpaceTest {
    /**
     * Snapshots taken in keep and written back in restore. Deep copies are needed because the
     * tests assert on the live user object after the server changes it.
     */
    private JsonObject savedUser;
    private JsonArray savedOwned;
    private JsonArray savedCodes;

    @Before
    public void keep() {
        savedUser = LoginTest.user(1).deepCopy();
        savedOwned = TestApp.server().store.getAsJsonArray("spaceOwned").deepCopy();
        savedCodes = TestApp.server().store.getAsJsonArray("spaceCodes").deepCopy();
    }

    @After
    public void restore() {
        // Clears any account left signed in before the saved user record is put back.
        AccountManager.getInstance().logout();
        LoginTest.putBack(savedUser);
        // JsonObject.add replaces the existing member under the same name, so these calls swap the
        // live arrays for the saved copies.
        TestApp.server().store.add("spaceOwned", savedOwned);
        TestApp.server().store.add("spaceCodes", savedCodes);
    }

    /** The own profile's background opens the settings; the first category lists its styles three a row. */
    private static View firstRow() {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        // Waiting for the profile's location text ensures the profile has loaded before its
        // background entry is tapped.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(page).contains("广东 - 深圳"), 10000));
        page.findViewById(R.id.rly_wallpaer).performClick();
        SpaceSettingActivity settings = ProfileTest.open(SpaceSettingActivity.class);
        // The list is ready only when the category label shows, the list view exists and its
        // adapter has rows. Reading it earlier could hit a null view or an empty adapter.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(settings).contains("风景")
                && settings.findViewById(R.id.list) != null
                && ((ListView) settings.findViewById(R.id.list)).getAdapter().getCount() > 0, 10000));
        ListView list = (ListView) settings.findViewById(R.id.list);
        // Row 0 is built from the adapter, and the tests tap its cells directly by id.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(AppRunner.texts(row).contains("葫芦山谷"));
        return row;
    }

    /** Taps a style of the row and returns its preview page, once its picture has loaded. */
    private static View preview(View row, int column, int styleId) {
        row.findViewById(column).performClick();
        SpaceStylePreviewActivity preview = ProfileTest.open(SpaceStylePreviewActivity.class);
        // Polling both conditions covers a fragment that does not exist yet and a save button that
        // is still disabled.
        assertTrue(AppRunner.waitFor(() -> page(preview, styleId) != null
                && page(preview, styleId).findViewById(R.id.save).isEnabled(), 10000));
        return page(preview, styleId);
    }

    private static View page(SpaceStylePreviewActivity preview, int styleId) {
        // Each fragment holds one ProfileSpaceStyle in its EXTRA_SPACE_STYLE argument. The first
        // one with the wanted id and an inflated view is returned; otherwise the result is null so
        // callers keep polling.
        for (Fragment f : preview.getSupportFragmentManager().getFragments()) {
            ProfileSpaceStyle style = f.getArguments().getParcelable("EXTRA_SPACE_STYLE");
            if (style.id == styleId && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void aStyleIsBoughtWithCreditsAndApplied() {
        // The second cell of the first row is style 2, which the page prices at 60 credits.
        View page = preview(firstRow(), R.id.container_img2, 2);
        assertTrue(AppRunner.texts(page).contains("需要葫芦 60"));
        page.findViewById(R.id.save).performClick();
        // Save opens a confirmation dialog, and its right-hand choice confirms the purchase.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(confirm.getWindow().getDecorView()).contains("确定花费葫芦 60购买这个背景吗？"));
        confirm.findViewById(R.id.tv_right_choice).performClick();
        assertTrue(AppRunner.waitFor(() -> "背景设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(2, LoginTest.user(1).getAsJsonObject("space").get("id").getAsInt());
        // The purchase must deduct exactly the 60 shown. For example, 500 saved credits must
        // become 440.
        assertEquals(savedUser.get("credits").getAsLong() - 60, LoginTest.user(1).get("credits").getAsLong());
        // After the background is applied, the app starts the own profile again.
        assertNotNull("back to the own space", LoginTest.nextStarted(ProfileDetailActivity.class));
    }

    @Test
    public void aCodeStyleIsRedeemedThenApplied() {
        View page = preview(firstRow(), R.id.container_img3, 3);
        ViewSwitcher bottom = (ViewSwitcher) page.findViewById(R.id.switcher_bottom);
        // Child 1 of the bottom switcher is the code entry. After a valid redemption it flips to
        // child 0, the save side.
        assertEquals("a code style asks for its code", 1, bottom.getDisplayedChild());
        EditText code = (EditText) page.findViewById(R.id.code);
        // A wrong code must fail with a toast and leave the switcher on the code entry, which the
        // valid code below then uses.
        code.setText("WRONG");
        page.findViewById(R.id.tv_exchanged).performClick();
        assertTrue(AppRunner.waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // restore puts spaceCodes and spaceOwned back afterwards, so this redemption does not
        // affect later runs.
        code.setText("HULU2026");
        page.findViewById(R.id.tv_exchanged).performClick();
        assertTrue(AppRunner.waitFor(() -> bottom.getDisplayedChild() == 0, 10000));
        page.findViewById(R.id.save).performClick();
        assertTrue(AppRunner.waitFor(() -> "背景设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(3, LoginTest.user(1).getAsJsonObject("space").get("id").getAsInt());
    }
}
