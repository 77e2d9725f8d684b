package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.ui.profile.ProfileDetailActivity;
import com.welvavan.ui.profile.ProfileTopicListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        String published = null;
        for (JsonElement e : TestApp.server().store.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("userID").getAsLong() == 1) {
                published = t.get("title").getAsString();
            }
        }
        String title = published;
        assertTrue("published topic", AppRunner.waitFor(() -> AppRunner.texts(topics).contains(title), 10000));
        assertTrue("topic under review", AppRunner.waitFor(() -> AppRunner.texts(topics).contains("等待审核的新主题"), 10000));
        assertTrue(AppRunner.texts(topics).contains("审核中"));
        assertEquals("我的主题", ((android.widget.TextView) topics.findViewById(R.id.header_title)).getText().toString());
    }
}
