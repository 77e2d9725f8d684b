/*
 * Feeds a list view with one row per topic from a list that the adapter owns. setData empties or
 * extends that list and then asks the view to redraw. getView reuses a recycled row when it gets
 * one and fills the mark and title from the topic at that position. applyTheme recolours the title
 * for the current theme.
 */
package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice and pinned topics above a board's tabs: one line each, the title after a
 * "公告" or "置顶" mark.
 */
public class TopicNoticeAdapter extends BaseAdapter implements Themeable {
    private final Context context;
    /**
     * setData adds the caller's elements to this list but never keeps the caller's list, so later
     * changes to the caller's list do not show here.
     */
    private final List<TopicItem> items = new ArrayList<>();

    public TopicNoticeAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows with data when clear, else adds data after them. */
    public void setData(List<TopicItem> data, boolean clear) {
        if (clear) {
            items.clear();
        }
        // A null list with clear empties the rows; without clear it changes nothing, yet the view
        // is still told to redraw.
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TopicItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The post ID serves as the row id, so two topics with the same ID share one id.
        return items.get(position).getPostID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both its texts are set again on every call, so
        // nothing of the topic it showed before remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.listitem_topic_notice, parent, false);
        TopicItem item = items.get(position);
        ((TextView) view.findViewById(R.id.tv_notice_mark)).setText(item.isNotice() ? "公告" : "置顶");
        ((TextView) view.findViewById(R.id.tv_notice_title)).setText(item.getTitle());
        return view;
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        // Only the title follows the theme; the mark keeps the colour from its layout.
        setter.setTextColor(R.id.tv_notice_title, android.R.attr.textColorPrimary);
    }
}
