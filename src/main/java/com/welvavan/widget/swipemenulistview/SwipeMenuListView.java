/*
 * Wraps the given adapter so that each row is its content followed by buttons built from a fresh
 * SwipeMenu, hidden unless the row's position equals openPosition. onInterceptTouchEvent records
 * where a gesture starts; on release, onTouchEvent turns a clear horizontal drag into opening or
 * closing that row, and a button tap may close it. Each change of openPosition rebuilds the
 * visible rows, so at most one row shows its buttons.
 */
package com.welvavan.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows show a menu (made by the MenuCreator) when swiped to the left; a swipe to the
 * right or a tap on a button hides it again. A tap on a button is reported with the row and the
 * button's index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns false to close the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private MenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Minimum horizontal travel, in pixels, before a release counts as a swipe rather than a tap.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * Position of the row under the last touch down; INVALID_POSITION (-1) when it landed on no
     * row.
     */
    private int downPosition = -1;
    /**
     * Row whose buttons are showing, -1 for none; reset to -1 whenever the source data changes,
     * since positions may then point at other items.
     */
    private int openPosition = -1;
    private ListAdapter sourceAdapter;
    private DataSetObserver sourceObserver;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Detach from the previous source first, or its data changes would keep resetting the menu
        // and refreshing this wrapper.
        if (sourceAdapter != null && sourceObserver != null) {
            sourceAdapter.unregisterDataSetObserver(sourceObserver);
        }
        sourceAdapter = adapter;
        super.setAdapter(new BaseAdapter() {
            {
                adapter.registerDataSetObserver(sourceObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        openPosition = -1;
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(position, adapter.getView(position, null, parent));
            }
        });
    }

    /** The row: its content, then the menu's buttons, shown while the row is open. */
    private View row(final int position, View content) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (menuCreator == null) {
            return row;
        }
        final SwipeMenu menu = new SwipeMenu(getContext());
        // The creator fills a new menu for every row, so each row's buttons and the menu passed to
        // the click listener belong to that row alone.
        menuCreator.create(menu);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setTextColor(item.titleColor);
            button.setBackgroundDrawable(item.background);
            button.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the result is false, so the tap just closes the menu.
                    boolean keepOpen = menuItemClickListener != null
                            && menuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        setOpenPosition(-1);
                    }
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return row;
    }

    private void setOpenPosition(int position) {
        openPosition = position;
        // invalidateViews makes the list fetch its visible rows again through getView, which is
        // how the buttons' visibility catches up with openPosition.
        invalidateViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Recorded here because the list sees every touch down first, even one that a child
            // view then takes.
            downPosition = pointToPosition((int) downX, (int) downY);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
            float dx = ev.getX() - downX;
            // Example: a down at (300, 100) and an up at (180, 110) give dx -120, larger than a
            // slop of 24 and than the vertical 10, so the row under the down point opens; a dx of
            // +120 would close whatever row is open.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                setOpenPosition(dx < 0 ? downPosition : -1);
                // Gives the list a cancel instead of the release, so the swipe is not also handled
                // as a tap on the row.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
