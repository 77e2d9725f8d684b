/*
 * Builds a vertical header of single-choice filter rows, one RadioGroup per addGroup call, and
 * tracks the chosen item in each row. Every radio button carries its FilterItem as a tag and
 * shares one checked listener. That listener stores the item in checkedItems under its row index,
 * stores its name under a "row_value" key for getName, and then notifies the
 * OnFilterChangedListener. Rows are only ever appended, so a row's position in radioGroups matches
 * the groupId stamped on its items and the index that setGroupEnabled takes. A separately inflated
 * divider can be attached below the rows and detached again.
 */
package com.welvavan.ui.game;

import com.welvavan.bbs.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvavan.framework.base.utils.CollectionUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceFilterHeader extends LinearLayout implements Themeable {
    /**
     * Rows in the order they were added; a row's index here equals the groupId of its items.
     */
    private List<RadioGroup> radioGroups = new ArrayList<>();
    private OnFilterChangedListener filterListener;

    public interface OnFilterChangedListener {
        void onFilterChanged();
    }
    public ResourceFilterHeader(Context context) {
        super(context);
        this.init(context);
    }

    public ResourceFilterHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ResourceFilterHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ResourceFilterHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(context);
    }

    private void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated once with attachToRoot false, so it starts without a parent; showDivider and
        // hideDivider attach and detach this same instance.
        this.dividerView = inflater.inflate(R.layout.view_res_block_divider, this, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // keep parent views from intercepting gestures that start inside the header
        if (action == MotionEvent.ACTION_DOWN) {
            requestDisallowInterceptTouchEvent(true);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Unchecked events are ignored. Because a RadioGroup unchecks the previous button when another
     * is checked, the map ends up holding the latest choice per row. Example: an item with groupId
     * 1 and value 5 is stored at checkedItems key 1, and its name is stored under "1_5".
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                FilterItem item = (FilterItem)buttonView.getTag();
                checkedItems.put(item.groupId, item);
                itemNames.put(item.groupId + "_" + item.value, item.name);
                if (filterListener != null)
                    filterListener.onFilterChanged();
            }
        }
    };
    /**
     * Keyed by groupId with the FilterItem as value; an entry is replaced on a new choice but
     * never removed.
     */
    private SparseArray checkedItems = new SparseArray();

    /**
     * Name lookup keyed "groupId_value"; entries accumulate and are never cleared, so names of
     * earlier choices stay retrievable.
     */
    private Map<String, String> itemNames = new HashMap<String, String>();

    public void addGroup(List<FilterItem> categories) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_radio_group_cate, null);
        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        if (!CollectionUtils.isEmpty(categories)) {
            for (FilterItem item : categories) {
                if (item == null)
                    continue;
                // The row count before this row is added equals the index the row will get. For
                // example, the third call stamps 2 on each of its items.
                item.groupId = getGroupCount();

                RadioButton radioButton = (RadioButton)inflater.inflate(R.layout.view_radio_cate, null);
                radioButton.setText(item.name);
                radioButton.setTag(item);
                radioGroup.addView(radioButton);
                // The listener is attached before setChecked, so an item created as checked takes
                // the same path: it is recorded and fires the filter listener during addGroup
                // itself.
                radioButton.setOnCheckedChangeListener(checkedListener);
                radioButton.setChecked(item.checked);
            }
        }
        // A null or empty list, or one holding only nulls, adds no row, so the next call reuses
        // the same groupId.
        if (radioGroup.getChildCount() > 0) {
            radioGroups.add(radioGroup);
            addView(view);
        }
    }

    public void setGroupEnabled(int index, boolean enabled) {
        // An index at or past the row count is ignored. Each child is disabled individually
        // because disabling the RadioGroup does not disable its buttons.
        if (this.radioGroups.size() > index) {
            RadioGroup radioGroup = this.radioGroups.get(index);
            radioGroup.setEnabled(enabled);
            int i = 0;
            while (i < radioGroup.getChildCount()) {
                View child = radioGroup.getChildAt(i);
                child.setEnabled(enabled);
                i += 1;
            }
        }
    }

    /**
     * Returns the field itself, so callers see later selections as they happen.
     */
    public SparseArray getCheckedItems() {
        return checkedItems;
    }

    public int getGroupCount() {
        return radioGroups.size();
    }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        filterListener = listener;
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        setter.setBackgroundColor(R.id.block_split_top, R.attr.splitColor)
                .setBackgroundColor(R.id.block_split_bottom, R.attr.splitColor)
                .setBackgroundColor(R.id.view_divider, R.attr.splitColorDim);
    }

    private View dividerView;

    public void showDivider()
    {
        // The check keeps a single divider and avoids adding a view that already has a parent,
        // which throws IllegalStateException. The divider lands after whatever rows exist at that
        // moment.
        if (this.indexOfChild(this.dividerView) < 0)
        {
            this.addView(this.dividerView);
        }
    }

    public void hideDivider()
    {
        if (this.indexOfChild(this.dividerView) >= 0) {
            this.removeView(this.dividerView);
        }
    }

    /**
     * Expects a key of the form groupId + "_" + value; an unknown key yields null.
     */
    public String getName(String key)
    {
        if ((this.itemNames != null) && (this.itemNames.containsKey(key))) {
            return this.itemNames.get(key);
        }
        return null;
    }

    /**
     * groupId is overwritten by addGroup; showRank is stored but not read in this class.
     */
    public static class FilterItem {
        public String name;
        public int value;
        public boolean checked;
        public int showRank;
        public int groupId;

        public FilterItem(String name, int value, boolean checked) {
            this.name = name;
            this.value = value;
            this.checked = checked;
            this.showRank = 0;
        }

        public FilterItem(String name, int value, boolean checked, int showRank) {
            this.name = name;
            this.value = value;
            this.checked = checked;
            this.showRank = showRank;
        }
    }
}
