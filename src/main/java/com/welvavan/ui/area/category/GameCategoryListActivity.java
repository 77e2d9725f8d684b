/*
 * Shows the articles of one game category. It reads a title and a category id from the launching
 * Intent, puts the title in a custom title bar whose back area finishes the activity, and fills
 * R.id.content with a GameCategoryListFragment for that id.
 */
package com.welvavan.ui.area.category;

import com.welvavan.bbs.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.ui.base.BaseActivity;

public class GameCategoryListActivity extends BaseActivity {

    public static String EXTRA_TITLE = "CAT_TITLE";
    public static String EXTRA_ID = "CAT_ID";

    private String title;
    private int categoryId;

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_zone);
        Intent intent = getIntent();
        title = intent.getStringExtra(EXTRA_TITLE);
        // A missing id extra falls back to category 1.
        categoryId = intent.getIntExtra(EXTRA_ID, 1);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayout(R.layout.layout_title_game_spec);
        TextView headerTitle = (TextView) titleBar.findViewById(R.id.header_title);
        headerTitle.setText(title);
        View container = titleBar.findViewById(R.id.rl_header_back);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GameCategoryListFragment fragment = GameCategoryListFragment.newInstance(categoryId);
        // commitAllowingStateLoss lets the transaction go through even if the activity's state was
        // already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment)
                .commitAllowingStateLoss();
    }
}
