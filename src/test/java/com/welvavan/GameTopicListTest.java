/*
 * Checks paging in the table-style topic list. It temporarily appends 20 copies of the first topic
 * to the server store, so the list needs a second page. It then triggers load-more through the
 * activity's private helper and checks that the whole store shows in order. A `finally` block
 * removes the added topics again so other tests see the store unchanged.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.ui.base.HTBaseTableActivity;
import com.welvavan.ui.game.GameTopicListActivity;
import com.welvavan.ui.game.ResourceTopicDetailActivity;
import com.welvavan.utils.LoadMoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The table-style topic list (专题列表) shows the stand-in's topics 20 a page, loads more, and a row opens its topic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GameTopicListTest {

    @Test
    public void topicsShowLoadMoreAndOpen() throws Exception {
        StubServer server = TestApp.server();
        JsonArray topics = server.store.getAsJsonArray("gameTopics");
        int before;
        List<String> all = new ArrayList<>();
        // The shared store is edited while holding its monitor, as the cleanup below does, so any
        // code that locks it sees the array whole.
        synchronized (server.store) {
            before = topics.size();
            // 20 more topics, so the list has a second page.
            for (int i = 1; i <= 20; i++) {
                // `deepCopy` keeps the first topic itself unchanged. The copies get ids 8901 to
                // 8920 and titles 专题测试1 to 专题测试20.
                JsonObject t = topics.get(0).getAsJsonObject().deepCopy();
                t.addProperty("topicid", 8900 + i);
                t.addProperty("topictitle", "专题测试" + i);
                topics.add(t);
            }
            // Store order is kept. The comparison below uses `equals`, so the list must show every
            // title in exactly this order, with no duplicates.
            for (JsonElement e : topics) {
                all.add(e.getAsJsonObject().get("topictitle").getAsString());
            }
        }
        try {
            GameTopicListActivity screen = Robolectric.buildActivity(GameTopicListActivity.class).setup().visible().get();
            ListView list = (ListView) screen.findViewById(R.id.list);
            // The store holds at least the first topic plus the 20 copies, so 21 or more titles.
            // With 20 titles a page, the last one can only arrive on the second page.
            String last = all.get(all.size() - 1);
            assertTrue("first page: 20 of the stand-in's topics", AppRunner.waitFor(
                    () -> titles(list).size() == 20 && titles(list).contains("塔防精选"), 10000));
            assertFalse(titles(list).contains(last));

            // Reflection reaches the private `loadMoreHelper` field declared in
            // `HTBaseTableActivity`. Renaming that field breaks this test.
            Field f = HTBaseTableActivity.class.getDeclaredField("loadMoreHelper");
            f.setAccessible(true);
            ((LoadMoreHelper) f.get(screen)).onScroll(list, 19, 1, 20);
            assertTrue("load more brings the rest", AppRunner.waitFor(() -> titles(list).equals(all), 10000));

            ((View) GameHubTest.cell(list, "塔防精选").getParent()).performClick();
            Intent intent = LoginTest.nextStarted(ResourceTopicDetailActivity.class);
            assertNotNull("a row opens its topic", intent);
            assertEquals(801L, intent.getLongExtra("topic_id", 0));
        } finally {
            // Removes entries from the end until the size is back to what it was, so the added
            // topics go even when an assertion failed.
            synchronized (server.store) {
                while (topics.size() > before) {
                    topics.remove(topics.size() - 1);
                }
            }
        }
    }

    /**
     * Only `ResourceTopicDetail` items are counted, so any other adapter entries do not change the
     * count of 20.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ResourceTopicDetail) {
                out.add(((ResourceTopicDetail) item).topictitle);
            }
        }
        return out;
    }
}
