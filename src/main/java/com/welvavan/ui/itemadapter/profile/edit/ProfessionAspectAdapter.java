/*
 * Shows a list of industries, each row with its name and an icon looked up by that name, and
 * highlights the row at selectedPosition. setData swaps in the caller's list and selection
 * together, while setSelectedPosition moves only the mark. Both redraw the list.
 */
package com.welvavan.ui.itemadapter.profile.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.profile.edit.ProfessionInfo;
import com.welvavan.utils.profile.ProfileDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The industries, each with its icon; the selected one is marked.
 */
public class ProfessionAspectAdapter extends BaseAdapter {
    private final Context context;
    private List<ProfessionInfo.ProfessionItem> items = new ArrayList<>();
    private int selectedPosition;

    public ProfessionAspectAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ProfessionInfo.ProfessionItem> items, int selectedPosition) {
        // The caller's list is kept by reference, so its later changes show on the next redraw; a
        // null list makes getCount throw.
        this.items = items;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProfessionInfo.ProfessionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_profession, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_profession);
        text.setText(getItem(position).professionAspect);
        text.setCompoundDrawablesWithIntrinsicBounds(
                ProfileDataUtils.getProfessionIcon(context, getItem(position).professionAspect), null, null, null);
        // Selection is drawn both as the selected state and as a tinted background, and both are
        // set on every call because a recycled row may carry the mark of another position; a
        // selectedPosition outside the list marks no row.
        convertView.setSelected(position == selectedPosition);
        convertView.setBackgroundColor(position == selectedPosition ? 0x1F3CB371 : 0);
        return convertView;
    }
}
