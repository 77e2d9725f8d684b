/*
 * Shows two ranking tabs for one category, a sign-in ranking and a reward ranking, each built as a
 * fragment for the same category ID. onCreate takes the ID from the launching intent on a fresh
 * start or from the saved bundle after recreation, and onSaveInstanceState writes it back under
 * the same key, so both tabs get the same value across restarts. initViews must run before
 * setupHeader and setupPager because the pager setup uses the fields it fills. The tab strip is
 * styled from theme attributes and bound to the pager last.
 */
package com.welvavan.ui.bbs;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvavan.UiHelper;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

public class CategoryDarenActivity extends HTBaseActivity
{
    public static final int PAGE_SIZE = 50;
    /** 分类ID **/
    public static final String CAT_ID_KEY = "cat_id";
    /**
     * Tab positions, matched by both switches in the adapter; they must stay within the count of 2
     * that getCount returns.
     */
    public static final int TAB_SIGN_IN = 0;
    public static final int TAB_REWARD = 1;

    private PagerSlidingTabStrip tabStrip;
    private SelectedViewPager viewPager;

    /**
     * Stays 0 when neither the intent nor the saved bundle carries the key.
     */
    private long catId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_viewpager_with_tabstrip);

        // A null bundle means a fresh start, so the ID comes from the intent; after recreation the
        // intent is not read again.
        if(savedInstanceState == null)
        {
            catId = getIntent().getLongExtra(CAT_ID_KEY, 0);
        }
        else
        {
            catId = savedInstanceState.getLong(CAT_ID_KEY, 0);
        }

        initViews();
        setupHeader();
        setupPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back, so a recreated activity keeps its
        // category.
        outState.putLong(CAT_ID_KEY, catId);
    }

    private void initViews()
    {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        viewPager = (SelectedViewPager) findViewById(R.id.pager);
    }

    private void setupPager()
    {
        viewPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager())
        {
            @Override
            public PagerFragment getItem(int position)
            {
                // A position other than the two tab constants leaves the fragment null; getCount
                // limits positions to 0 and 1.
                BaseLoadingFragment fragment = null;
                switch(position)
                {
                    case TAB_SIGN_IN:
                        fragment = SignInRankingFragment.newInstance(catId);
                        break;
                    case TAB_REWARD:
                        fragment = CategoryDarenFragment.newInstance(catId);
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount()
            {
                // Must match the number of tab constants handled in getItem and getPageTitle.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                CharSequence title;
                switch(position)
                {
                    case TAB_SIGN_IN:
                        title = getString(R.string.sign_in_rank);
                        break;
                    case TAB_REWARD:
                        title = getString(R.string.reward_rank);
                        break;
                    default:
                        // Any other position falls back to the base adapter's title.
                        title = super.getPageTitle(position);
                        break;
                }

                return title;
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                viewPager.setCurrentItem(position);
            }
        });

        // 15 dp is converted to pixels for the current screen density.
        tabStrip.setTextSize(DisplayUtils.dipToPx(this, 15));
        tabStrip.setShouldExpand(true);
        tabStrip.setUnderlineColor(getResources().getColor(R.color.transparent));
        tabStrip.setTextAllCaps(true);

        // Colors are resolved from the current theme when the pager is set up; the tab strip
        // background is set separately in applyTheme.
        tabStrip.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
        tabStrip.setIndicatorColor(ThemeUtils.getColor(this, R.attr.textColorGreen));
        tabStrip.setDividerColor(ThemeUtils.getColor(this, R.attr.splitColor));

        // Binding happens after the adapter is set, since the strip reads the page count and
        // titles from the pager's adapter.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void setupHeader()
    {
        setTitleText(getResources().getString(R.string.daren));

        // Only the right title button stays visible, and it opens the introduction screen.
        headerMenuView.setVisibility(View.GONE);
        headerActionView.setVisibility(View.GONE);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText(getResources().getString(R.string.introduction));
        titleRightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UiHelper.startDarenIntroduction(CategoryDarenActivity.this);
            }
        });
    }

    @Override
    protected void applyTheme(ThemeBuilder builder)
    {
        super.applyTheme(builder);
        // The content root and the tab strip backgrounds follow theme attributes, so both change
        // when the theme changes.
        builder.setBackgroundColor(android.R.id.content, R.attr.backgroundDefault)
                .setBackgroundColor(tabStrip, R.attr.backgroundDarenSlidingTab);
    }

    @Override
    protected void onThemeChanged(int themeId)
    {
        super.onThemeChanged(themeId);
    }

}
