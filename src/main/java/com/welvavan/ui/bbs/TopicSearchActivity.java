/*
 * Shows a keyword box above a two-page pager, with tabs for topic results and user results. Both
 * page fragments are created in onCreate and kept in fields; the pager adapter returns these same
 * instances, so search() can call them directly. A search starts from the button, from the
 * keyboard's search action, or from the key extra once the pager is laid out. The topic page can
 * also read the current keyword through getSearchKeyword.
 */
package com.welvavan.ui.bbs;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

/**
 * Searches a board: a search box over two tabs, the topics found (TopicSearchFragment) and the
 * users found (UserSearchFragment). A search sends the keyword to both. Extras: cat_id (the
 * board, 0 for all), key (a keyword to search at once).
 */
public class TopicSearchActivity extends HTBaseActivity implements TopicSearchFragment.SearchKeywordProvider {

    /**
     * These are pager positions: position 1 is the user page, and any other position maps to the
     * topic page.
     */
    public static final int TAB_TOPIC = 0;
    public static final int TAB_USER = 1;

    private EditText searchEdit;
    private TopicSearchFragment topicFragment;
    private UserSearchFragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_search);
        // Without the extra, catId is 0.
        long catId = getIntent().getLongExtra("cat_id", 0);
        topicFragment = TopicSearchFragment.newInstance(catId);
        userFragment = new UserSearchFragment();

        searchEdit = (EditText) findViewById(R.id.search_edit);
        final SelectedViewPager viewPager = (SelectedViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                return position == TAB_USER ? userFragment : topicFragment;
            }

            @Override
            public int getCount() {
                // The count is fixed at 2, one page per tab constant.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == TAB_USER ? R.string.topic_search_tab_user : R.string.topic_search_tab_topic);
            }
        });
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);

        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a search and consumes the event; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        String key = getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(key)) {
            // Filling the box lets the posted search read the key through getSearchKeyword.
            searchEdit.setText(key);
            // The fragments' views exist once the pager has laid them out.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    search();
                }
            });
        }
    }

    @Override
    public String getSearchKeyword() {
        // The text is trimmed, so a box holding only spaces counts as empty and clears the lists.
        return searchEdit.getText().toString().trim();
    }

    /**
     * Searches topics and users for the keyword in the box; an empty box clears both lists.
     */
    private void search() {
        String keyword = getSearchKeyword();
        // The keyboard is hidden whether or not a search runs.
        DisplayUtils.hideSoftKeyboard(searchEdit);
        if (keyword.isEmpty()) {
            topicFragment.clearSearch();
            userFragment.clearSearch();
            return;
        }
        topicFragment.search(keyword);
        userFragment.search(keyword);
    }
}
