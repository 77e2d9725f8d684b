/*
 * Backs the list of a zone's special topics with a single row layout. updateData replaces the rows
 * or appends to them, then redraws. getItemAt returns null outside the list, so a position such as
 * a header or footer in the list view gives null instead of an exception.
 */
package com.welvavan.ui.area.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.area.detail.GameDetailSpecInfo.GameDetailSpecItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The special tab's rows: each special topic with its picture, name and description.
 */
public class SpecAdapter extends BaseAdapter {

    private final Context context;
    private final List<GameDetailSpecItemInfo> items = new ArrayList<>();

    public SpecAdapter(Context context) {
        this.context = context;
    }

    /**
     * With clear true the shown rows are replaced, otherwise the new ones are added.
     */
    public void updateData(List<GameDetailSpecItemInfo> list, boolean clear) {
        // With clear false the new topics go after the shown ones.
        if (clear) {
            items.clear();
        }
        // The list must be non-null; pass an empty list to add nothing.
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The item at position, or null outside the list.
     */
    public GameDetailSpecItemInfo getItemAt(int position) {
        // With 3 items, positions -1 and 3 give null, and 0 to 2 give the item.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not stay with an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is, and all three fields are set again below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_tools, parent, false);
        }
        // Safe without a bounds check because the list view only asks for positions below
        // getCount.
        GameDetailSpecItemInfo item = items.get(position);
        UiHelper.displayImage((PaintView) convertView.findViewById(R.id.image), item.logo,
                UiHelper.dipToPx(context, 5));
        ((TextView) convertView.findViewById(R.id.title)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.desc)).setText(item.desc);
        return convertView;
    }
}
