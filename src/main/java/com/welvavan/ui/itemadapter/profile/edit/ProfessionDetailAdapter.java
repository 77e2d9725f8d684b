/*
 * Shows profession names as text rows in the order of the list last given to setData, which
 * replaces the whole list and redraws.
 */
package com.welvavan.ui.itemadapter.profile.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.bbs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The professions of the selected industry.
 */
public class ProfessionDetailAdapter extends BaseAdapter {
    private final Context context;
    private List<String> items = new ArrayList<>();

    public ProfessionDetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> items) {
        // The list is kept by reference, not copied; a null list makes getCount throw, so an empty
        // list is needed to clear the rows.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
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
        ((TextView) convertView.findViewById(R.id.tv_profession)).setText(getItem(position));
        return convertView;
    }
}
