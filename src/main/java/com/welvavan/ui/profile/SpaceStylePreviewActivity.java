/*
 * Pages through the styles passed in EXTRA_SPACE_STYLE_LIST, one SpaceStyleDetailFragment per
 * style, and opens at EXTRA_INDEX. The back-to-theme-centre flag is handed unchanged to every
 * page.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.profile.ProfileSpaceStyle;
import com.welvavan.ui.base.HTBaseActivity;

import java.util.ArrayList;

/**
 * Previews space styles one a page (SpaceStyleDetailFragment), starting at EXTRA_INDEX.
 */
public class SpaceStylePreviewActivity extends HTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_style_preview);
        setTitleText("背景预览");
        final ArrayList<ProfileSpaceStyle> styles = getIntent().getParcelableArrayListExtra("EXTRA_SPACE_STYLE_LIST");
        final boolean backToThemeCenter = getIntent().getBooleanExtra("EXTRA_BACK_THEME_CENTER_ACTIVITY", false);
        SelectedViewPager pager = (SelectedViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
            @Override
            public PagerFragment getItem(int position) {
                // A new detail fragment is built for each position, from the style at that index.
                return SpaceStyleDetailFragment.newInstance(styles.get(position), backToThemeCenter);
            }

            @Override
            public int getCount() {
                // A missing list gives zero pages, so getItem is never asked for an item and never
                // reads the null list.
                return styles == null ? 0 : styles.size();
            }
        });
        // EXTRA_INDEX defaults to 0, the first style.
        pager.setCurrentItem(getIntent().getIntExtra("EXTRA_INDEX", 0));
    }
}
