/*
 * Covers the theme centre opened from the discovery tab. It checks the paged grid of three themes
 * per row and their badges, buying a theme with credits until it is downloaded, unzipped and
 * applied, and how an applied theme changes the home tab bar. openCenter and openTheme walk the
 * real UI and build each started activity with Robolectric. adapter unwraps the header wrapper to
 * reach the ThemeAdapter, and findList searches a view tree for the first ListView. Tests that
 * sign in restore user 1's credits and glorify_id, clear the applied theme and log out in finally,
 * because the StubServer store and SkinUtils state persist across tests.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.widget.dialog.ContentDialog;
import com.welvavan.ui.theme.ThemeDetailActivity;
import com.welvavan.utils.SkinUtils;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.ui.home.ToolHomeActivity;
import com.welvavan.ui.itemadapter.theme.ThemeAdapter;
import com.welvavan.ui.theme.ThemeCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The theme centre, opened from the discovery tab's title bar: a paged grid of three themes a row with their badges; a theme opened, bought, downloaded and applied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ThemeTest {

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
     * ThemeAdapter is unwrapped before its rows are read.
     */
    private static ThemeAdapter adapter(ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) {
            a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return (ThemeAdapter) a;
    }

    @Test
    public void thePagedGridShowsBadgesAndATapOpensTheTheme() {
        ThemeCenterActivity center = openCenter(AppRunner.startHome().get());
        ListView list = findList(center.findViewById(R.id.listview));
        // With three themes per row, the grid needs (total + 2) / 3 rows. For example, 25 themes
        // give 27 / 3 = 9 rows.
        int total = TestApp.server().store.getAsJsonArray("themes").size();
        // The adapter counts rows, so the first page fills seven rows, which is up to 21 themes.
        assertTrue("the first page shows", AppRunner.waitFor(() -> adapter(list) != null && adapter(list).getCount() == 7, 10000));
        ThemeStyle first = (ThemeStyle) adapter(list).getItem(0);
        assertEquals("默认主题", first.title);

        // A free theme and a credit theme carry their badges.
        View row = adapter(list).getView(0, null, list);
        // Row 0 holds the first three themes. Each badge is identified by the resource id its
        // background drawable was created from.
        assertEquals(R.drawable.icon_dress_free,
                shadowOf(row.findViewById(R.id.bg_use_condition1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_dress_hulu,
                shadowOf(row.findViewById(R.id.bg_use_condition3).getBackground()).getCreatedFromResId());

        // Scrolling to the end loads the next page.
        list.setSelection(list.getCount() - 1);
        // Each poll scrolls to the end again, because the next page only loads at the end and the
        // count only grows once the answer arrives. The wait ends when all themes fill (total + 2)
        // / 3 rows.
        assertTrue("the next page is added", AppRunner.waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return adapter(list).getCount() == (total + 2) / 3;
        }, 10000));

        // The third cell of row 0 is theme id 2, and its parcelled ThemeStyle carries three
        // images.
        row.findViewById(R.id.container_img3).performClick();
        Intent detail = shadowOf(center).getNextStartedActivity();
        assertEquals("com.welvavan.ui.theme.ThemeDetailActivity", detail.getComponent().getClassName());
        ThemeStyle opened = detail.getParcelableExtra("theme_style");
        assertEquals(2, opened.id);
        assertEquals(3, opened.imgList.size());
    }

    @Test
    public void aThemeIsBoughtWithCreditsDownloadedUnzippedAndApplied() {
        JsonObject user = LoginTest.user(1);
        // Saved so the finally block can restore the credits the purchase spends.
        int credits = user.get("credits").getAsInt();
        SettingsTest.signIn();
        // The finally block empties this array so that later tests start with no recorded theme
        // owners.
        JsonArray owners = TestApp.server().store.getAsJsonArray("themeOwners");
        try {
            ToolHomeActivity home = AppRunner.startHome().get();
            ThemeDetailActivity detail = openTheme(home, R.id.container_img3);
            ThemeStyle theme = detail.getIntent().getParcelableExtra("theme_style");
            // The condition label is the price followed by 葫芦; for example, a price of 60 shows
            // 60葫芦.
            assertEquals(theme.price + "葫芦", ((TextView) detail.findViewById(R.id.tv_condition)).getText().toString());

            // Save opens a ContentDialog, and its right-hand choice confirms the purchase.
            detail.findViewById(R.id.tv_save).performClick();
            Dialog buy = ShadowDialog.getLatestDialog();
            assertTrue(buy instanceof ContentDialog);
            buy.findViewById(R.id.tv_right_choice).performClick();
            // getThemeDressUpId changes only once the theme is applied, so this wait covers the
            // purchase, the download and the unzip, hence the 20-second limit.
            assertTrue("bought, downloaded, unzipped and applied",
                    AppRunner.waitFor(() -> SkinUtils.getThemeDressUpId() == theme.id, 20000));
            assertEquals(credits - theme.price, user.get("credits").getAsInt());
            assertEquals(theme.id, user.get("glorify_id").getAsInt());
            assertNotNull("the package is unzipped", SkinUtils.findThemeById(theme.id));
            assertEquals(detail.getString(R.string.set_theme_dress_up_success), ShadowToast.getTextOfLatestToast());
            // Applying ends with an AlertDialog whose message contains 重新启动.
            AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) tip.findViewById(android.R.id.message)).getText().toString().contains("重新启动"));
        } finally {
            user.addProperty("credits", credits);
            user.addProperty("glorify_id", 0);
            // Entries are removed from the front until the array is empty, which keeps the same
            // array object the store holds.
            while (owners.size() > 0) {
                owners.remove(0);
            }
            SkinUtils.clearThemeDressUp();
            AccountManager.getInstance().logout();
        }
    }

    @Test
    public void anAppliedThemeDressesTheHomeTabsAndTheDefaultRestoresThem() {
        JsonObject user = LoginTest.user(1);
        SettingsTest.signIn();
        try {
            ToolHomeActivity home = AppRunner.startHome().get();
            View bar = home.findViewById(R.id.img_tab_bg);
            ImageView icon = home.findViewById(R.id.img_src);
            // A theme centre that stays open while the theme is applied.
            ListView list = findList(openCenter(home).findViewById(R.id.listview));
            // The centre stays open while the theme is applied, so its rows can be rebuilt
            // afterwards to show the selection marker.
            assertTrue(AppRunner.waitFor(() -> adapter(list) != null && adapter(list).getCount() > 0, 10000));
            // The second cell of row 0 is applied with save alone; no dialog is confirmed before
            // the tab bar is checked.
            openTheme(home, R.id.container_img2).findViewById(R.id.tv_save).performClick();
            // The themed bar shows img_tab_bg and hides split_tabs. The tab icon must be a bitmap
            // loaded from the unzipped theme's /theme/1/tab_0.png.
            assertTrue("the theme's tab background and icons", AppRunner.waitFor(() -> bar.isShown()
                    && !home.findViewById(R.id.split_tabs).isShown() && icon.getDrawable() instanceof BitmapDrawable
                    && shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromPath()
                    .endsWith("/theme/1/tab_0.png"), 20000));
            // Rebuilding row 0 after the theme is applied shows the adapter marking the second
            // cell as selected and not the first.
            View row = adapter(list).getView(0, null, list);
            assertEquals("the open centre marks the applied theme", View.VISIBLE,
                    row.findViewById(R.id.selected_image2).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.selected_image1).getVisibility());

            // Applying the first cell, the default theme, must hide the themed bar, show
            // split_tabs again and reset the icon to sl_home_tab_res.
            openTheme(home, R.id.container_img1).findViewById(R.id.tv_save).performClick();
            assertTrue("the default bar", AppRunner.waitFor(() -> !bar.isShown()
                    && home.findViewById(R.id.split_tabs).isShown(), 10000));
            assertEquals(R.drawable.sl_home_tab_res, shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            user.addProperty("glorify_id", 0);
            SkinUtils.clearThemeDressUp();
            AccountManager.getInstance().logout();
        }
    }

    /** Opens the theme centre from the button on the discovery tab's title bar. */
    private static ThemeCenterActivity openCenter(ToolHomeActivity home) {
        // The theme button sits on the discovery tab's title bar, so that tab is selected first
        // and the button is awaited until it shows.
        home.findViewById(R.id.discover_place_holder).performClick();
        assertTrue("the theme button shows", AppRunner.waitFor(() -> home.findViewById(R.id.btn_theme_dress) != null
                && home.findViewById(R.id.btn_theme_dress).isShown(), 10000));
        home.findViewById(R.id.btn_theme_dress).performClick();
        Intent intent = LoginTest.nextStarted(ThemeCenterActivity.class);
        assertNotNull("the theme button opens the theme centre", intent);
        return Robolectric.buildActivity(ThemeCenterActivity.class, intent).setup().visible().get();
    }

    /** Opens the theme centre and the theme in that cell of its first row. */
    private static ThemeDetailActivity openTheme(ToolHomeActivity home, int cell) {
        ThemeCenterActivity center = openCenter(home);
        ListView list = findList(center.findViewById(R.id.listview));
        assertTrue(AppRunner.waitFor(() -> adapter(list) != null && adapter(list).getCount() > 0, 10000));
        // The cell is clicked on a row built from the adapter, and the detail activity is built
        // from the intent the centre then started.
        adapter(list).getView(0, null, list).findViewById(cell).performClick();
        return Robolectric.buildActivity(ThemeDetailActivity.class, shadowOf(center).getNextStartedActivity())
                .setup().visible().get();
    }

    /**
     * A depth-first search that returns the first ListView found, including the view itself, or
     * null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
