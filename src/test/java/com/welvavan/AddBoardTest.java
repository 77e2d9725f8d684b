/*
 * Checks the forum tab's add-board list: a stored user logs in, opens the list from the header
 * button, opens a board not yet followed into its topic list and follows it there, and once the
 * list screen resumes the board's row must lie before the 更多版块 header. Rows are found by matching
 * TopicCategory titles, and a board counts as followed when its row comes before that header. The
 * test copies boardFollows from the store first, and restore puts the copy back and logs out after
 * each test.
 */
package com.welvavan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.module.account.AccountModule;
import com.welvavan.ui.bbs.AddBoardActivity;
import com.welvavan.ui.bbs.TopicListActivity;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The forum tab's add-board screen lists the followed boards and the others under their headers;
 * a board opened from it and followed moves under "已关注的版块" when the list comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AddBoardTest {
    /**
     * Copy of the store's boardFollows taken before the test changes it; restore writes it back.
     */
    private com.google.gson.JsonElement savedFollows;

    @After
    public void restore() {
        // Runs after each test, also when it fails.
        AccountManager.getInstance().logout();
        StubServer server = TestApp.server();
        synchronized (server.store) {
            // JsonObject.add replaces the current boardFollows entry with the saved copy.
            server.store.add("boardFollows", savedFollows);
        }
    }

    /**
     * Depth-first search for the first view with the id that is also shown; isShown needs the view
     * and all its ancestors visible, so a view with the same id in a hidden part of the tree is
     * passed over.
     */
    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Index of the first item whose title equals the text, or -1; every item is cast to
     * TopicCategory, so the header rows are looked up the same way as boards.
     */
    private static int row(ListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(((TopicCategory) adapter.getItem(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the board's row comes before the "更多版块" header, i.e. under "已关注的版块". */
    private static boolean followedRow(ListView list, String title) {
        int board = row(list.getAdapter(), title);
        // A missing board gives -1 and counts as not followed; a missing header gives -1, so no
        // board counts as followed. A board at 3 with the header at 5 is followed.
        return board >= 0 && board < row(list.getAdapter(), "更多版块");
    }

    @Test
    public void followingABoardMovesItUnderTheFollowedHeader() {
        StubServer server = TestApp.server();
        synchronized (server.store) {
            savedFollows = server.store.get("boardFollows").deepCopy();
        }
        JsonObject user = LoginTest.user(1);
        ToolHomeActivity home = AppRunner.startHome().get();
        AccountModule.getInstance().login(user.get("account").getAsString(), user.get("password").getAsString());
        // The login answer arrives later, hence the wait on isLogin.
        assertTrue(AppRunner.waitFor(() -> AccountManager.getInstance().isLogin(), 10000));
        home.findViewById(R.id.bbs_place_holder).performClick();
        assertTrue("the add-board button shows", AppRunner.waitFor(
                () -> shown(home.getWindow().getDecorView(), R.id.sys_header_flright_img) != null, 10000));
        shown(home.getWindow().getDecorView(), R.id.sys_header_flright_img).performClick();
        Intent intent = LoginTest.nextStarted(AddBoardActivity.class);
        assertNotNull("the add-board screen is started", intent);
        ActivityController<AddBoardActivity> controller =
                Robolectric.buildActivity(AddBoardActivity.class, intent).setup().visible();
        ListView list = controller.get().findViewById(R.id.add_board_list);
        String board = "新游推荐";
        assertTrue("headers and boards show", AppRunner.waitFor(() -> list.getAdapter().getCount() > 0
                && row(list.getAdapter(), "已关注的版块") == 0 && row(list.getAdapter(), board) > 0
                && AppRunner.texts(controller.get()).contains("已关注的版块"), 10000));
        // Starting state: the chosen board is not followed while 攻略心得 is, as the store's follows
        // say.
        assertTrue("not followed yet", !followedRow(list, board) && followedRow(list, "攻略心得"));

        int position = row(list.getAdapter(), board);
        list.setSelection(position);
        // A fresh row view is built for the position, and its rly_class child carries the click
        // that opens the board.
        View rowView = list.getAdapter().getView(position, null, list);
        rowView.findViewById(R.id.rly_class).performClick();
        Intent boardIntent = LoginTest.nextStarted(TopicListActivity.class);
        assertNotNull("the board opens", boardIntent);
        // The list screen is paused while the board is followed and resumed afterwards, so the
        // test sees what happens when the list comes back to the front.
        controller.pause();
        TopicListActivity screen = Robolectric.buildActivity(TopicListActivity.class, boardIntent).setup().visible().get();
        View follow = screen.findViewById(R.id.ic_add_class);
        assertTrue(AppRunner.waitFor(() -> follow.getVisibility() == View.VISIBLE, 10000));
        follow.performClick();
        // After following, the follow view becomes INVISIBLE yet stays clickable.
        assertTrue(AppRunner.waitFor(() -> follow.getVisibility() == View.INVISIBLE && follow.isClickable(), 10000));

        controller.resume();
        // The list changes asynchronously after the resume, so the order is polled until the board
        // sits before the header.
        assertTrue("the board moved under the followed header", AppRunner.waitFor(() -> followedRow(list, board), 10000));
    }
}
