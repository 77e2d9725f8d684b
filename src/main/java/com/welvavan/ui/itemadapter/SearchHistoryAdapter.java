/*
 * Backs a list of searched keys. setData fills or extends the in-memory list and clearData empties
 * it, and each call ends in notifyDataSetChanged so the list redraws. getView shows key i in the
 * tv_history text of a recycled or newly inflated row.
 */
package com.welvavan.ui.itemadapter;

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
 * The rows of the search history: one searched key each.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> keys = new ArrayList<>();

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * With refresh the rows are replaced, otherwise the keys are added to the end.
     */
    public void setData(List<String> data, boolean refresh) {
        // With refresh and a null list, the rows are cleared and nothing is added, leaving the
        // list empty.
        if (refresh) {
            keys.clear();
        }
        if (data != null) {
            keys.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        keys.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so the ids move whenever rows are cleared or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only one row layout is used, so any recycled view already holds tv_history and only
        // needs its text reset.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_history)).setText(keys.get(position));
        return convertView;
    }
}
