/*
 * Keeps its own list of city names, one text row each, which the caller extends or replaces with
 * updateData and shrinks with removeItem. Every change ends with notifyDataSetChanged, so the list
 * view redraws right away.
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
 * The places the user has been, one city a row. It keeps its own copy of the list.
 */
public class BeenPlaceAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> cities = new ArrayList<>();

    public BeenPlaceAdapter(Context context) {
        this.context = context;
    }

    /**
     * replace: drop the rows shown before, else add after them.
     */
    public void updateData(List<String> data, boolean replace) {
        if (replace) {
            cities.clear();
        }
        // data must not be null here, since addAll throws on null; with replace false, 3 rows plus
        // a list of 2 give 5 rows.
        cities.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0 to getCount()-1; later rows shift up by one, so removing 1 from A, B,
     * C leaves A, C.
     */
    public void removeItem(int position) {
        cities.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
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
        ((TextView) convertView.findViewById(R.id.tv_profession)).setText(cities.get(position));
        return convertView;
    }
}
