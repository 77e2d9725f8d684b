/*
 * Holds the city items found by a search, appending a next page or replacing the rows through
 * updateData and emptying them through clear. Each row shows only the item's name, and every
 * change notifies the list view.
 */
package com.welvavan.ui.itemadapter.profile.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.profile.edit.BeenPlace;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities found by the search.
 */
public class CitySearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<BeenPlace.CityItem> cities = new ArrayList<>();

    public CitySearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * replace: drop the rows shown before, else add after them (a next page).
     */
    public void updateData(List<BeenPlace.CityItem> data, boolean replace) {
        if (replace) {
            cities.clear();
        }
        // data must not be null because addAll throws on null; with 20 rows shown and replace
        // false, a page of 20 gives 40 rows.
        cities.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Empties the rows without needing a list, unlike updateData with replace, which still needs a
     * non-null one.
     */
    public void clear() {
        cities.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public BeenPlace.CityItem getItem(int position) {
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
        ((TextView) convertView.findViewById(R.id.tv_profession)).setText(cities.get(position).name);
        return convertView;
    }
}
