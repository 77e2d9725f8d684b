/*
 * Opens the gourds page from user 1's own profile and checks its credit balance text and the shop
 * grid, which holds the stub server's two products: one priced within the balance and one beyond
 * it.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.ui.profile.ProfileDetailActivity;
import com.welvavan.ui.profile.ProfileScoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gourds page from the own profile: the credits shop's grid, tagged where the user's credits reach. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileProductTest {

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    @Test
    public void theProductsShowWithTheExchangeTagWhereCreditsReach() {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        assertTrue(AppRunner.waitFor(() -> page.findViewById(R.id.tv_hulu).isShown(), 10000));
        page.findViewById(R.id.tv_hulu).performClick();
        ProfileScoreActivity score = ProfileTest.open(ProfileScoreActivity.class);
        assertTrue(AppRunner.texts(score).contains("葫芦 100"));
        GridView grid = (GridView) score.findViewById(R.id.gridview);
        // The grid is polled until exactly two products are in its adapter; the positions read
        // below follow the adapter's order.
        assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2, 10000));
        // 100 credits: the 100-credit product can be exchanged, the 500-credit one not.
        View cheap = grid.getAdapter().getView(0, null, grid);
        View dear = grid.getAdapter().getView(1, null, grid);
        assertTrue(AppRunner.texts(cheap).contains("葫芦头像框"));
        // getView is called without a convertView, so each call builds a fresh cell whose exchange
        // tag reflects only that product's price against the 100 credits.
        assertEquals(View.VISIBLE, cheap.findViewById(R.id.tv_exchange_tag).getVisibility());
        assertEquals(View.GONE, dear.findViewById(R.id.tv_exchange_tag).getVisibility());
    }
}
