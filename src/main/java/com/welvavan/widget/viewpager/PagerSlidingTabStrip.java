/*
 * Mirrors a ViewPager as a scrolling row of TextView tabs built from the adapter's titles.
 * setViewPager registers a page listener that keeps currentPosition and currentOffset in step with
 * the pager, restyles the tabs when a page is selected and passes each event on to the delegate
 * listener. onDraw slides the indicator between tabs using those two fields. Style setters either
 * restyle the existing tabs at once or only redraw; padding and expansion are read only when the
 * tabs are built.
 */
package com.welvavan.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.framework.base.widget.PagerSlidingIndicator;

/**
 * A horizontal row of tabs, one per page of a ViewPager, titled with the adapter's page titles.
 * Tapping a tab shows its page; the selected tab is marked by an indicator line under it. A thin
 * underline runs along the bottom and dividers separate the tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Holds exactly one TextView per page, with the child index equal to the page index;
     * updateTabStyles and onDraw rely on that.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorHeight;
    private int underlineHeight;
    private final int dividerPadding;
    private int tabPadding;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private PagerSlidingIndicator.OnTabClickListener tabClickListener;
    private PagerSlidingIndicator.SelectedTextSizeProvider selectedTextSizeProvider;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition's page to the next one during a swipe.
     */
    private float currentOffset;

    private int indicatorColor = 0xFF32BE64;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    /** The selected tab's text colour, 0 for the indicator colour. */
    private int selectedTextColor;
    private int textSize;
    private boolean shouldExpand;
    private boolean textAllCaps = true;
    private boolean selectedTextBold;
    /** The tabs' background colour, 0 for none. */
    private int tabBackground;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport stretches the container to the strip's width when the tabs are
        // narrower, which the weighted tabs of setShouldExpand need; drawing is enabled for the
        // indicator, underline and dividers.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(24);
        // Stored in pixels and applied with COMPLEX_UNIT_PX, so the default stays 12 dp on any
        // screen.
        textSize = dp(12);
    }

    private int dp(float value) {
        // The int cast drops the fraction: 3 dp at density 1.5 is 4.5 px and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Builds the tabs from the pager's adapter (set it first) and follows the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Each call adds another listener to the pager; the adapter is read once, below, so it
        // must already be set.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                // Only the indicator moves during a swipe; tab colours and sizes change in
                // onPageSelected.
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                updateTabStyles();
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Taken before the tabs are built, so the first styling marks the pager's current page.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Also told of the pager's page changes. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A missing adapter gives no tabs, and a null title gives an empty tab.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The restyling comes from the pager's onPageSelected callback above, when the
                    // page changes.
                    pager.setCurrentItem(position);
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            // With expansion, each tab gets width 0 and weight 1, so the tabs share the width
            // equally; otherwise each is as wide as its title plus padding.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // The provider is asked each time styles are applied, which includes every page
            // selection, and only for the selected tab.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == currentPosition && selectedTextSizeProvider != null
                    ? selectedTextSizeProvider.getSelectedTextSize() : textSize);
            tab.setAllCaps(textAllCaps);
            tab.setBackgroundColor(tabBackground);
            // A selectedTextColor of 0 means the indicator colour; a tabBackground of 0 gives a
            // transparent background.
            tab.setTextColor(i == currentPosition ? (selectedTextColor != 0 ? selectedTextColor : indicatorColor) : textColor);
            tab.setTypeface(null, selectedTextBold && i == currentPosition ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();

        // The min keeps the index within the tabs if currentPosition is past the last one.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // A linear blend between the two tabs' edges. Example: with the current tab at 0–100,
            // the next at 100–260 and an offset of 0.25, left = 0.25 × 100 + 0.75 × 0 = 25 and
            // right = 0.25 × 260 + 0.75 × 100 = 140.
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(underlineColor);
        // Drawn after the indicator, so it paints over the indicator's bottom rows; it spans the
        // whole tab row, not only the visible part.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        paint.setColor(dividerColor);
        // One divider at the right edge of every tab but the last, inset by dividerPadding from
        // the top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, paint);
        }
    }

    /** The tabs' text size, in pixels. */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    /** The colour of the tabs' text; the selected tab takes the indicator colour. */
    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    /** The tabs' background colour. */
    public void setTabBackground(int color) {
        this.tabBackground = color;
        updateTabStyles();
    }

    public void setTextAllCaps(boolean allCaps) {
        this.textAllCaps = allCaps;
        updateTabStyles();
    }

    /** Whether the tabs share the strip's width equally. Takes effect when setViewPager builds them. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        // Restyles too, since the selected tab's text falls back to this colour.
        updateTabStyles();
        invalidate();
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    /** The indicator line's height, in pixels. */
    public void setIndicatorHeight(int heightPx) {
        this.indicatorHeight = heightPx;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        updateTabStyles();
    }

    /** Whether the selected tab's text is bold. */
    public void setSelectedTextBold(boolean bold) {
        this.selectedTextBold = bold;
        updateTabStyles();
    }

    /** Repaints the tabs after a day/night switch. */
    public void notifyThemeChanged() {
        // Reapplies the stored colours and sizes and redraws; it reads no resources itself, so new
        // theme colours must be passed through the setters first.
        updateTabStyles();
        invalidate();
    }

    /** The selected tab's text size; the other tabs keep setTextSize's. */
    public void setSelectedTextSizeProvider(PagerSlidingIndicator.SelectedTextSizeProvider provider) {
        this.selectedTextSizeProvider = provider;
        updateTabStyles();
    }

    /** Told of every tap on a tab, also on the selected one. */
    public void setOnTabClickListener(PagerSlidingIndicator.OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setIndicatorColorResource(int resId) {
        // Looks up the colour and then behaves as setIndicatorColor.
        setIndicatorColor(getResources().getColor(resId));
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    /** The underline's height, in pixels. */
    public void setUnderlineHeight(int heightPx) {
        this.underlineHeight = heightPx;
        invalidate();
    }

    /** The space left and right of each tab's title, in pixels. Takes effect when setViewPager builds the tabs. */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPadding = paddingPx;
    }
}
