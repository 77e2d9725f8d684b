/*
 * Hosts a TopicListFragment in a FrameLayout built in code and acts as that fragment's
 * SidebarListener. The fragment hands in the board's tag ids and titles through setTagList.
 * openSidebar shows those titles in a dialog and passes the chosen tag id back to the fragment's
 * filterByTag. Activity results are also forwarded to the fragment.
 */
package com.welvavan.ui.bbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A board's topics (extra "cat_id"; 0 is the feed of the followed boards) in a TopicListFragment,
 * which brings its own title bar. The sidebar is the board's tag list: choosing a tag filters the
 * topics by it.
 */
public class TopicListActivity extends BaseActivity implements TopicListFragment.SidebarListener {
    public static final String EXTRA_CAT_ID = "cat_id";

    private TopicListFragment fragment;
    private final List<Long> tagIds = new ArrayList<>();
    private final List<String> tagTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The container needs a fixed id so that, after recreation, the fragment manager can
        // restore the fragment into it and findFragmentById can locate it.
        content.setId(R.id.board_fragment_container);
        setContentView(content);
        // A new fragment is added only on first creation; on recreation the manager has already
        // restored the saved one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            fragment = TopicListFragment.newInstance(getIntent().getLongExtra(EXTRA_CAT_ID, 0));
            getSupportFragmentManager().beginTransaction().add(R.id.board_fragment_container, fragment).commit();
        } else {
            fragment = (TopicListFragment) getSupportFragmentManager().findFragmentById(R.id.board_fragment_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void openSidebar() {
        // With no tags the dialog would have no rows, so nothing opens.
        if (tagIds.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.board_tags)
                .setItems(tagTitles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, and the two lists are filled together,
                        // so the title at index i belongs to the id at index i.
                        fragment.filterByTag(tagIds.get(which));
                    }
                }).show();
    }

    @Override
    public void setTagList(List<Long> ids, List<String> titles) {
        tagIds.clear();
        tagTitles.clear();
        // If either list is null, both stay cleared, and openSidebar then does nothing.
        if (ids != null && titles != null) {
            tagIds.addAll(ids);
            tagTitles.addAll(titles);
        }
    }

    @Override
    public void setSearchLevel(int level) {
        // The fragment checks the search level itself before opening the search.
    }
}
