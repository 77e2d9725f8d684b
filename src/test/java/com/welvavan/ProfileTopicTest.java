/*
 * Opens ProfileTopicListActivity from user 1's own profile and checks its two pages: the published
 * topics, whose title is taken from the stub server's topics array, and the review page fed from
 * the store's postaudits array. The second test moves the pager to the review page, opens the
 * first audit entry in TopicDetailActivity and deletes it, then checks that the detail screen
 * finishes, the list drops the row and the store's array empties, before putting the entry back.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.ui.bbs.TopicDetailActivity;
import com.welvavan.ui.profile.ProfileAuditTopicFragment;
import com.welvavan.ui.profile.ProfileDetailActivity;
import com.welvavan.ui.profile.ProfileTopicListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A user's topics from the own profile: the published page and the page of topics under review. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ProfileTopicTest {

    @After
    public void logOut() {
        AccountManager.getInstance().logout();
    }

    @Test
    public void theOwnTopicsAndTheTopicsUnderReviewShow() {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        assertTrue(AppRunner.waitFor(() -> page.findViewById(R.id.ll_topic).isShown(), 10000));
        page.findViewById(R.id.ll_topic).performClick();
        ProfileTopicListActivity topics = ProfileTest.open(ProfileTopicListActivity.class);
        // Takes the title of the last topic in the store written by user 1; with no such topic it
        // stays null.
        String published = null;
        for (JsonElement e : TestApp.server().store.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("userID").getAsLong() == 1) {
                published = t.get("title").getAsString();
            }
        }
        // Copied into an effectively final local so the lambdas below can read it.
        String title = published;
        assertTrue("published topic", AppRunner.waitFor(() -> AppRunner.texts(topics).contains(title), 10000));
        assertTrue("topic under review", AppRunner.waitFor(() -> AppRunner.texts(topics).contains("等待审核的新主题"), 10000));
        assertTrue(AppRunner.texts(topics).contains("审核中"));
        assertEquals("我的主题", ((android.widget.TextView) topics.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void aTopicUnderReviewOpensWithItsContentAndIsDeleted() {
        ProfileDetailActivity page = ProfileTest.openOwnProfile();
        assertTrue(AppRunner.waitFor(() -> page.findViewById(R.id.ll_topic).isShown(), 10000));
        page.findViewById(R.id.ll_topic).performClick();
        ProfileTopicListActivity topics = ProfileTest.open(ProfileTopicListActivity.class);
        ((ViewPager) topics.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The review list lives in the ProfileAuditTopicFragment held by the fragment manager; it
        // is found by type, and get() throws when no such fragment is attached.
        ListView list = ((PullToRefreshListView) topics.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileAuditTopicFragment).findFirst().get().getView()
                .findViewById(R.id.list)).getRefreshableView();
        // The first audit entry gives the title and detail the detail screen must show, and the
        // same object is added back at the end.
        JsonObject audit = TestApp.server().store.getAsJsonArray("postaudits").get(0).getAsJsonObject();
        String title = audit.get("title").getAsString();
        // list.isShown ensures the review page is the one on screen before its rows are searched.
        assertTrue(AppRunner.waitFor(() -> list.isShown() && rowOf(list, title) >= 0, 10000));
        list.performItemClick(null, rowOf(list, title), 0);

        TopicDetailActivity topic = ProfileTest.open(TopicDetailActivity.class);
        assertTrue("the topic under review with its content", AppRunner.waitFor(() -> AppRunner.texts(topic)
                .containsAll(Arrays.asList(title, audit.get("detail").getAsString())), 10000));
        // ZoneTest.find locates the view with the delete text in the detail screen's view tree.
        View delete = ZoneTest.find(topic.getWindow().getDecorView(), "删除");
        assertTrue(delete.isShown());
        delete.performClick();
        assertTrue("deleted, the screen closes", AppRunner.waitFor(topic::isFinishing, 10000));
        // Checked with no wait once the screen is finishing, so the row must already be gone from
        // the list.
        assertEquals("the list drops it", -1, rowOf(list, title));
        // Deleting the one stored entry leaves the array empty; the add below puts that entry back
        // for other tests.
        assertEquals(0, TestApp.server().store.getAsJsonArray("postaudits").size());
        TestApp.server().store.getAsJsonArray("postaudits").add(audit);
    }

    /**
     * Walks getCount and getItemAtPosition, so header positions are included but fail the
     * TopicItem check; returns the first position with an equal title, or -1.
     */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof TopicItem && ((TopicItem) list.getItemAtPosition(i)).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }
}
