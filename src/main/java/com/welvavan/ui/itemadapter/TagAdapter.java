/*
 * Shows tags as plain text cells. setData replaces the whole list, and getView builds or reuses a
 * TextView for each tag. Each cell gets a click that reports the tag's id and name to whichever
 * listener is set at the moment of the tap.
 */
package com.welvavan.ui.itemadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.data.TagInfo;
import com.simple.colorful.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of a board for a grid: a tap on a tag tells the listener its id and name.
 */
public class TagAdapter<T extends TagInfo> extends BaseAdapter {

    public interface TagSelectListener {
        void onTagSelected(long id, String tagName);
    }

    private final Context context;
    private final List<T> tags = new ArrayList<>();
    private TagSelectListener listener;

    public TagAdapter(Context context) {
        this.context = context;
    }

    public void setTagSelectListener(TagSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<T> data) {
        tags.clear();
        if (data != null) {
            tags.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the tag ids from getID, not positions.
        return tags.get(position).getID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a fresh one is created.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final T tag = tags.get(position);
        view.setText(tag.getName());
        // setPadding takes pixels, so this spacing does not scale with screen density.
        view.setPadding(8, 16, 8, 16);
        view.setTextColor(ThemeUtils.getColor(context, android.R.attr.textColorPrimary));
        // The listener is set anew on every bind, so a recycled cell reports the tag now at its
        // position. Because listener is read at tap time, setTagSelectListener may be called after
        // the grid is shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagSelected(tag.getID(), tag.getName());
                }
            }
        });
        return view;
    }
}
