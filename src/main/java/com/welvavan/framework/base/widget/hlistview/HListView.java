/*
 * Lays out every adapter item as a child of a horizontal LinearLayout, without recycling. fill
 * removes all children and asks the adapter for a new view at each position, passing a null
 * convertView. A DataSetObserver registered on the current adapter reruns fill on every change or
 * invalidation. A click handler is attached to each child only when a listener is set at the time
 * fill runs.
 */
package com.welvavan.framework.base.widget.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * A horizontal row of the adapter's items (short lists: avatars, screenshots), rebuilt whenever
 * the adapter's data changes. Items get the item listener set before the adapter. Put it in a HorizontalScrollView to scroll a long row.
 */
public class HListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the previous adapter's data changes from rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    private void fill() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View child = adapter.getView(i, null, this);
            // A listener set after the adapter takes effect only at the next fill.
            if (itemClickListener != null) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is checked again because the listener may have been cleared after
                        // fill ran.
                        if (itemClickListener != null) {
                            // The position is fixed when fill runs, but the id is read from the
                            // adapter at the time of the tap.
                            itemClickListener.onItemClick(HListView.this, child, position, adapter.getItemId(position));
                        }
                    }
                });
            }
            addView(child);
        }
    }
}
