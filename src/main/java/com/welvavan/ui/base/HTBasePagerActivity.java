package com.welvavan.ui.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.simple.colorful.ThemeUtils;
import com.welvavan.bbs.R;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

/**
 * A screen of pages under a tab strip. Subclasses give the pager its adapter and bind the strip
 * in initPager, called once the views exist.
 */
public abstract class HTBasePagerActivity extends HTBaseActivity {

    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_pager);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
        tabStrip.setShouldExpand(true);
        tabStrip.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
        initPager();
    }

    protected abstract void initPager();
}
