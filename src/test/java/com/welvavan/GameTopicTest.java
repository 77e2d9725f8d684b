/*
 * Opens the hub's topic tab, taps the 塔防精选 row, and checks the topic screen's brief, title and
 * games. The screen is kept as an `ActivityController` so it can be recreated from saved state.
 * The brief and games must still show on the new instance.
 */
package com.welvavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.ui.game.ResourceGameActivity;
import com.welvavan.ui.game.ResourceTopicDetailActivity;
import com.welvavan.ui.game.ResourceTopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The hub's topic tab pages through the game topics; a tapped one opens with its brief and its games. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GameTopicTest {

    @Test
    public void aTopicOpensWithItsBriefAndGames() {
        ResourceGameActivity hub = GameHubTest.openHub();
        GameHubTest.cell(hub.findViewById(R.id.sliding_tab), "专题").performClick();
        assertTrue("topic tab lists the topics", AppRunner.waitFor(
                () -> GameHubTest.rows(hub, ResourceTopicFragment.class).contains("塔防精选")
                        && GameHubTest.cell(hub.findViewById(R.id.view_pager), "塔防精选") != null, 10000));
        ((View) GameHubTest.cell(hub.findViewById(R.id.view_pager), "塔防精选").getParent()).performClick();

        Intent intent = LoginTest.nextStarted(ResourceTopicDetailActivity.class);
        assertNotNull("a topic row opens the topic", intent);
        ActivityController<ResourceTopicDetailActivity> topic = Robolectric.buildActivity(ResourceTopicDetailActivity.class, intent)
                .setup().visible();
        ResourceTopicDetailActivity screen = topic.get();
        assertTrue("the topic shows its brief and its games", AppRunner.waitFor(() -> {
            java.util.List<String> texts = AppRunner.texts(screen);
            return texts.contains("守住每一条路：五款塔防佳作。") && texts.contains("王国守卫者")
                    && texts.contains("三国志略") && texts.contains("塔防精选");
        }, 10000));

        // turned (the page is made again from its saved state): the brief stays above the games
        topic.recreate();
        assertTrue("the turned topic still shows its brief", AppRunner.waitFor(() -> {
            java.util.List<String> texts = AppRunner.texts(topic.get());
            return texts.contains("守住每一条路：五款塔防佳作。") && texts.contains("王国守卫者");
        }, 3000));
    }
}
