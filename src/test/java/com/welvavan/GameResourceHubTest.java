/*
 * Opens the resource hub from the home's resource button and checks its two tabs. The hub is built
 * from the intent the button started. Its tools list is then read as visible text, and a click on
 * the 铃声 tab label switches to the rings.
 */
package com.welvavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.welvavan.bbs.R;
import com.welvavan.ui.game.ResourceToolRingActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home's resource button opens the resource hub: its tools tab lists the tools, its rings tab the rings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class GameResourceHubTest {

    @Test
    public void toolsAndRingsTabsShowTheirLists() {
        ToolHomeActivity home = AppRunner.startHome().get();
        assertTrue("home shows the resource button", AppRunner.waitFor(() -> {
            View button = home.findViewById(R.id.btn_resource);
            return button != null && button.hasOnClickListeners();
        }, 10000));
        // The navigator's third button (tabid 3) opens the resource hub.
        home.findViewById(R.id.btn_resource).performClick();
        Intent intent = LoginTest.nextStarted(ResourceToolRingActivity.class);
        assertNotNull("the resource button opens the resource hub", intent);
        ResourceToolRingActivity hub = Robolectric.buildActivity(ResourceToolRingActivity.class, intent)
                .setup().visible().get();
        // 星际矿工 belongs to the game list. Its absence shows that this hub's tools tab is not
        // showing games.
        assertTrue("the tools tab lists the tools", AppRunner.waitFor(() -> {
            java.util.List<String> texts = AppRunner.texts(hub);
            return texts.contains("游戏变速齿轮") && texts.contains("存档管理器") && !texts.contains("星际矿工");
        }, 10000));
        GameHubTest.cell(hub.findViewById(R.id.sliding_tab), "铃声").performClick();
        assertTrue("the rings tab lists the rings", AppRunner.waitFor(
                () -> AppRunner.texts(hub).contains("清晨鸟鸣"), 10000));
    }
}
