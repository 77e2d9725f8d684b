/*
 * Adapter for a category's article rows. Each row shows a logo, author line, title, date and a
 * play badge. Titles of articles already in the read history are colored differently. Tapping a
 * row opens the article through a single shared click listener, which reads the item stored on the
 * row's container tag.
 */
package com.welvavan.ui.area.category;

import com.welvavan.bbs.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.area.detail.GameCategoryDetailListInfo.GameCategoryDetailListItemInfo;
import com.welvavan.ui.home.ReadHistoryManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameCategoryListAdapter extends BaseAdapter {

    private List<GameCategoryDetailListItemInfo> items;

    private Context context;

    @Override
    public Object getItem(int position) {
        // Delegates to getItemAt, so a position out of range throws instead of returning null.
        return getItemAt(position);
    }

    public GameCategoryListAdapter(Context context) {
        items = new ArrayList<GameCategoryDetailListItemInfo>();
        this.context = context;
    }

    /**
     * clear true replaces the rows and false appends them. data must be non-null for addAll.
     */
    public void updateData(List<GameCategoryDetailListItemInfo> data, boolean clear) {
        if (clear)
            items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public GameCategoryDetailListItemInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Passing parent with attachToRoot false applies the layout's params without adding
            // the view to the list.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_game_recommend, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.imageView = (PaintView) convertView.findViewById(R.id.image);
            holder.containerView = convertView.findViewById(R.id.container);
            holder.playView = convertView.findViewById(R.id.play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GameCategoryDetailListItemInfo itemInfo = getItemAt(position);
        // The third argument is 5dp converted to pixels for this device.
        UiHelper.displayImage(holder.imageView, itemInfo.logo, UiHelper.dipToPx(context, 5));
        holder.nameView.setText(context.getResources().getString(R.string.author)
                + itemInfo.author);
        holder.titleView.setText(itemInfo.title);
        // Both colors are set explicitly because a recycled row may still show the other state.
        if (ReadHistoryManager.getInstance().isRead(itemInfo.articleUrl)) {
            holder.titleView.setTextColor(context.getResources().getColor(
                    R.color.art_readed_title));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.timeView.setText(formatDate(itemInfo.createTime));

        // The tag is how the shared itemClickListener knows which item a tapped row holds.
        holder.containerView.setTag(itemInfo);
        holder.containerView.setOnClickListener(itemClickListener);

        // The play badge is hidden only when isVideo is 0; any other value shows it.
        holder.playView.setVisibility(itemInfo.isVideo == 0 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * createTime is parsed as milliseconds since the epoch and formatted yyyy-MM-dd in the default
     * time zone. A null or non-numeric value makes parseLong throw NumberFormatException, which
     * leaves the result as an empty string.
     */
    private String formatDate(String createTime) {
        String s = "";
        try {
            long time = Long.parseLong(createTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = new Date(time);
            s =  sdf.format(dt);
        } catch (NumberFormatException e) {
        }
        return s;
    }

    /**
     * One listener is shared by all rows; a view with no item tag is ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            GameCategoryDetailListItemInfo itemInfo = (GameCategoryDetailListItemInfo) v.getTag();
            if (itemInfo != null) {
                UiHelper.startArticle(v.getContext(), itemInfo.articleUrl, itemInfo.title);
            }
        }
    };


    private static class ViewHolder {
        private TextView nameView;
        private TextView titleView;
        private TextView timeView;
        private PaintView imageView;
        private View containerView;
        private View playView;
    }
}
