/*
 * Shows a photo grid split into pages that the user swipes sideways, each page rowCount rows of
 * four equal cells. The pages list is the one source for the pager: its inline adapter reads the
 * count and the views from it, and addPages and removePages change the list and then notify the
 * adapter. setPhotoUrls fills the existing cells in order. rowCount and the click listener must be
 * set before addPages, because only pages built after that pick them up.
 */
package com.welvavan.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's photo wall: pages of photos, four a row, swiped sideways. The owner adds and removes
 * pages as the photo count changes; a tap on a photo goes to the photo click listener.
 */
public class PhotoWallGridView extends ViewPager {

    private static final int COLUMNS = 4;

    private final List<LinearLayout> pages = new ArrayList<>();
    private int rowCount = 2;
    private View.OnClickListener onPhotoClickListener;

    public PhotoWallGridView(Context context) {
        this(context, null);
    }

    public PhotoWallGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // Returns POSITION_NONE for a page no longer in the list, which makes the pager
            // destroy that page's view after notifyDataSetChanged. Pages still held keep their
            // index, so they stay where they are.
            @Override
            public int getItemPosition(Object object) {
                int index = pages.indexOf(object);
                return index < 0 ? POSITION_NONE : index;
            }
        });
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setOnPhotoClickListener(View.OnClickListener listener) {
        onPhotoClickListener = listener;
    }

    /**
     * Grows from oldCount pages to newCount.
     */
    public void addPages(int newCount, int oldCount) {
        for (int i = oldCount; i < newCount; i++) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            for (int r = 0; r < rowCount; r++) {
                LinearLayout row = new LinearLayout(getContext());
                for (int c = 0; c < COLUMNS; c++) {
                    PaintView photo = new PaintView(getContext());
                    photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photo.setOnClickListener(onPhotoClickListener);
                    // A zero width with weight 1 splits the row into four equal columns. The rows
                    // below share the page height the same way, through zero height and weight 1.
                    row.addView(photo, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            pages.add(page);
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Shrinks from oldCount pages to newCount.
     */
    public void removePages(int newCount, int oldCount) {
        // Removes pages from the end down to index newCount. For example, five pages with
        // removePages(3, 5) removes index 4 and then index 3. Because i is also checked against
        // the list size, an oldCount above the page count fails the first check and nothing is
        // removed.
        for (int i = oldCount - 1; i >= newCount && i < pages.size(); i--) {
            pages.remove(i);
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the photos in order over the pages' cells; cells past the last photo stay empty.
     */
    public void setPhotoUrls(List<String> urls) {
        int index = 0;
        for (LinearLayout page : pages) {
            for (int r = 0; r < page.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) page.getChildAt(r);
                // index runs across all pages, row by row. With rowCount 2 each page has eight
                // cells, so url 9 lands on the second page, in the first row and second column.
                for (int c = 0; c < row.getChildCount(); c++, index++) {
                    PaintView photo = (PaintView) row.getChildAt(c);
                    if (index < urls.size()) {
                        photo.setVisibility(View.VISIBLE);
                        photo.uri(ImageUrlUtils.toUri(urls.get(index))).load();
                    } else {
                        // INVISIBLE, unlike GONE, keeps the empty cell's space, so the columns of
                        // a partly filled row stay aligned.
                        photo.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
