/*
 * Adapter for a list of tool entries, each drawn as a row with an icon, a title and a description.
 * Callers fill it through updateData, which either replaces or appends entries and then tells the
 * list to redraw.
 */
package com.welvavan.ui.area.detail;

import com.welvavan.bbs.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.module.area.detail.GameToolsInfo;

import java.util.ArrayList;
import java.util.List;

public class ToolsAdapter extends BaseAdapter
{
    private Context context;

    private List<GameToolsInfo.GameToolsItemInfo> itemList = new ArrayList<>();

    public ToolsAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * With clear false the entries are appended to the current ones, so repeated calls grow the
     * list.
     */
    public void updateData(List<GameToolsInfo.GameToolsItemInfo> list, boolean clear)
    {
        if (clear) {
            itemList.clear();
        }

        itemList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position)
    {
        return this.getItemAt(position);
    }

    @Override
    public int getCount()
    {
        return itemList.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so row ids cannot tell entries apart.
        return 0;
    }

    public GameToolsInfo.GameToolsItemInfo getItemAt(int position)
    {
        // A position outside 0 to getCount() - 1 throws from List.get.
        return itemList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Each row is inflated once and its child views are cached in a ViewHolder on the tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_tools, parent,
                    false);
            holder = new ViewHolder();
            holder.descView = (TextView) convertView.findViewById(R.id.desc);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.iconView = (PaintView) convertView.findViewById(R.id.image);
            holder.subscribeView = (TextView) convertView.findViewById(R.id.subscribe);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GameToolsInfo.GameToolsItemInfo itemInfo = getItemAt(position);
        // The icon URL goes through ImageUrlUtils.parseUrl before PaintView loads it.
        holder.iconView.setUri(ImageUrlUtils.parseUrl(itemInfo.iconUrl)).load();
        holder.descView.setText(itemInfo.desc);
        holder.titleView.setText(itemInfo.title);
        return convertView;
    }

    private static class ViewHolder
    {
        private TextView titleView;

        private PaintView iconView;

        private TextView descView;

        private TextView subscribeView;
    }
}
