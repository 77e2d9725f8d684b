/*
 * Lays out the boards in pairs. getCount, getItem and getView each map a list position either to
 * the single action row or to a pair of boards starting at index (position - actionRows()) * 2.
 * The action row exists only while latestAction is set. setLatestAction adds or removes that row
 * and redraws, while setActionCount only stores the number shown in the row's right cell. Taps
 * start the action list or a board through UiHelper.
 */
package com.welvavan.ui.itemadapter.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.action.ActionInfo;
import com.welvavan.data.category.TopicCategory;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.List;

/**
 * The forum boards, two to a row, from the list the forum tab lays out (placeholder boards, with
 * ids below 0, leave their cell empty). When the tab has found actions, a first row leads
 * to the action list and shows how many are new. A tap on a board opens it.
 */
public class ClassListAdapter extends BaseAdapter implements Themeable {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The list is held as given, not copied; changes the caller makes to it appear after the next
     * notifyDataSetChanged.
     */
    private final List<TopicCategory> categories;
    private ActionInfo latestAction;
    private long actionCount;

    public ClassListAdapter(Context context, List<TopicCategory> categories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    public void setLatestAction(ActionInfo action) {
        this.latestAction = action;
        notifyDataSetChanged();
    }

    /**
     * The number of actions started since the user last looked.
     */
    public void setActionCount(long count) {
        // This does not call notifyDataSetChanged, so the new count appears when the action row is
        // next bound, for example after setLatestAction.
        this.actionCount = count;
    }

    private int actionRows() {
        return latestAction != null ? 1 : 0;
    }

    @Override
    public int getCount() {
        // Rounds up so an odd last board gets its own row: with the action row and 5 boards this
        // is 1 + 3 = 4 rows.
        return actionRows() + (categories.size() + 1) / 2;
    }

    /**
     * The latest action for the action row, otherwise the left board of the row.
     */
    @Override
    public Object getItem(int position) {
        if (position < actionRows()) {
            return latestAction;
        }
        // Example: with the action row present, position 2 maps to (2 - 1) * 2 = board index 2,
        // the left cell of the second board row.
        return categories.get((position - actionRows()) * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_class_pair, parent, false);
        }
        TextView left = (TextView) convertView.findViewById(R.id.cell_left);
        TextView right = (TextView) convertView.findViewById(R.id.cell_right);

        if (position < actionRows()) {
            left.setText("活动");
            // The right cell stays empty when the count is 0, so a recycled row shows no old
            // number.
            right.setText(actionCount > 0 ? actionCount + "个新活动" : "");
            View.OnClickListener openAction = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.startActionList(context);
                }
            };
            // Both cells get the same listener, so a tap anywhere on the action row opens the
            // action list.
            left.setOnClickListener(openAction);
            right.setOnClickListener(openAction);
            return convertView;
        }

        int index = (position - actionRows()) * 2;
        bindCell(left, categories.get(index));
        // For an odd board count, the last row's right cell gets null, which bindCell shows as an
        // empty cell.
        bindCell(right, index + 1 < categories.size() ? categories.get(index + 1) : null);
        return convertView;
    }

    private void bindCell(TextView cell, final TopicCategory category) {
        if (category == null || category.categoryID < 0) {
            // A recycled cell may still carry another board's listener, so an empty cell drops it
            // and stops taking clicks; setOnClickListener below makes a board cell clickable
            // again.
            cell.setText("");
            cell.setOnClickListener(null);
            cell.setClickable(false);
            return;
        }
        cell.setText(category.title);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.startTopicCategory(context, category.categoryID);
            }
        });
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        // Registers, per view id, the theme attributes for both cells' selector and text colour
        // and for both separator views.
        setter.setBackgroundDrawable(R.id.cell_left, R.attr.listSelector)
                .setBackgroundDrawable(R.id.cell_right, R.attr.listSelector)
                .setTextColor(R.id.cell_left, android.R.attr.textColorPrimary)
                .setTextColor(R.id.cell_right, android.R.attr.textColorPrimary)
                .setBackgroundColor(R.id.split_cells, R.attr.splitColor)
                .setBackgroundColor(R.id.split_row, R.attr.splitColor);
    }
}
