/*
 * Shows a flat list of special-zone items as a grid of four square image cells per list row.
 * setData adds items to the flat list and buildRows regroups all of them into LineData rows, which
 * getCount and getView read. getView reuses row views through a ViewHolder kept in the view's tag,
 * fills each cell from its row slot, and stores the item on the cell's container. The shared click
 * listener reads that stored item back and opens its article through UiHelper.startArticle.
 */
package com.welvavan.ui.area.spec;

import com.welvavan.bbs.R;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.module.area.spec.SpecialZoneInfoTwo.SpecialZoneInfoItemTwo;

import java.util.ArrayList;
import java.util.List;

public class SpecialZoneTwoAdapter extends BaseAdapter {

    /**
     * One list row of up to four items; slots beyond the end of the list stay null, and getView
     * hides the cell for a null slot.
     */
    private class LineData {

        SpecialZoneInfoItemTwo firstItem;
        SpecialZoneInfoItemTwo secondItem;
        SpecialZoneInfoItemTwo thirdItem;
        SpecialZoneInfoItemTwo fourthItem;
    }

    /**
     * Caches the four cells' views of one inflated row; it is stored as the row view's tag so
     * recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {

        private View container1;
        private View container2;
        private View container3;
        private View container4;
        private TextView desc1;
        private TextView desc2;
        private TextView desc3;
        private TextView desc4;
        private PaintView image1;
        private PaintView image2;
        private PaintView image3;
        private PaintView image4;
    }

    private Context context;
    /**
     * Width and height in pixels of every cell image, fixed once in the constructor from the
     * screen width.
     */
    private final int itemSize;

    /**
     * items is the flat source list; lineRows is derived from it and only matches it after
     * buildRows has run.
     */
    private List<SpecialZoneInfoItemTwo> items = new ArrayList<SpecialZoneInfoItemTwo>();
    private List<LineData> lineRows = new ArrayList<LineData>();

    public SpecialZoneTwoAdapter(Context context) {
        this.context = context;
        // Integer division drops the remainder: on a 1080 px wide screen with a 16 px padding,
        // (1080 - 16 * 5) / 4 = 1000 / 4 = 250 px per image.
        final Resources res = context.getResources();
        // four items per row, five paddings around them
        itemSize = (DisplayUtils.getScreenWidth(context) - (res.getDimensionPixelSize(R.dimen.item_game_head_padding) * 5))/4;
    }

    /**
     * With clear true the new data replaces the old; with clear false it is appended. In both
     * cases every row is regrouped from the whole list and the list view is told to redraw.
     */
    public void setData(List<SpecialZoneInfoItemTwo> data, boolean clear) {
        if (clear) {
            items.clear();
            lineRows.clear();
        }
        items.addAll(data);
        buildRows();

        notifyDataSetChanged();
    }

    /**
     * Groups items four at a time in order; for 10 items this gives rows [0-3], [4-7] and [8, 9],
     * the last row with null third and fourth slots, so getCount returns 3. An empty list yields
     * no rows.
     */
    private void buildRows() {
        lineRows.clear();
        for (int i = 0; i < items.size(); i++) {
            LineData lineData = new LineData();
            lineRows.add(lineData);
            lineData.firstItem = items.get(i);

            // Each ++i moves to the next slot of the same row, and break stops at the end of the
            // list, leaving later slots null. After a full row, the for loop's own i++ steps past
            // the fourth item to the next row's first item.
            ++i;
            if (i >= items.size()) {
                break;
            }
            lineData.secondItem = items.get(i);

            ++i;
            if (i >= items.size()) {
                break;
            }
            lineData.thirdItem = items.get(i);

            ++i;
            if (i >= items.size()) {
                break;
            }
            lineData.fourthItem = items.get(i);

        }
    }

    @Override
    public int getCount() {
        return lineRows.size();
    }

    public LineData getRow(int index) {
        return lineRows.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Only a newly inflated row builds its holder and sets the image sizes; a recycled row
        // keeps both from its first inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_special_zone_one, parent, false);
            vh = new ViewHolder();
            vh.container1 = convertView.findViewById(R.id.container1);
            vh.desc1 = (TextView) convertView.findViewById(R.id.desc1);
            vh.image1 = (PaintView) convertView.findViewById(R.id.image1);

            vh.container2 = convertView.findViewById(R.id.container2);
            vh.desc2 = (TextView) convertView.findViewById(R.id.desc2);
            vh.image2 = (PaintView) convertView.findViewById(R.id.image2);

            vh.container3 = convertView.findViewById(R.id.container3);
            vh.desc3 = (TextView) convertView.findViewById(R.id.desc3);
            vh.image3 = (PaintView) convertView.findViewById(R.id.image3);

            vh.container4 = convertView.findViewById(R.id.container4);
            vh.desc4 = (TextView) convertView.findViewById(R.id.desc4);
            vh.image4 = (PaintView) convertView.findViewById(R.id.image4);
            
            applyImageSize(vh.image1, itemSize);
            applyImageSize(vh.image2, itemSize);
            applyImageSize(vh.image3, itemSize);
            applyImageSize(vh.image4, itemSize);

            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Each of the four slots below is bound the same way: a present item loads its logo, sets
        // its title and makes its cell clickable; a null slot hides the cell.
        LineData info = getRow(position);

        // update first item
        SpecialZoneInfoItemTwo itemInfo = info.firstItem;
        if (itemInfo != null) {
            vh.image1.setUri(ImageUrlUtils.parseUrl(itemInfo.logo)).load();
            vh.desc1.setText(itemInfo.title);
            vh.container1.setVisibility(View.VISIBLE);
            // The tag is rewritten on every bind, so a recycled cell opens the item it shows now,
            // not the one it showed when first created.
            vh.container1.setTag(itemInfo);
            vh.container1.setOnClickListener(itemClickListener);
        }
        else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the cells of a short
            // last row stay the same width and line up with the rows above.
            vh.container1.setVisibility(View.INVISIBLE);
        }

        // update second item
        itemInfo = info.secondItem;
        if (itemInfo != null) {
            vh.image2.setUri(ImageUrlUtils.parseUrl(itemInfo.logo)).load();
            vh.desc2.setText(itemInfo.title);
            vh.container2.setVisibility(View.VISIBLE);
            vh.container2.setTag(itemInfo);
            vh.container2.setOnClickListener(itemClickListener);
        }
        else {
            vh.container2.setVisibility(View.INVISIBLE);
        }

        // update third item
        itemInfo = info.thirdItem;
        if (itemInfo != null) {
            vh.image3.setUri(ImageUrlUtils.parseUrl(itemInfo.logo)).load();
            vh.desc3.setText(itemInfo.title);
            vh.container3.setVisibility(View.VISIBLE);
            vh.container3.setTag(itemInfo);
            vh.container3.setOnClickListener(itemClickListener);
        }
        else {
            vh.container3.setVisibility(View.INVISIBLE);
        }

        // update fourth item
        itemInfo = info.fourthItem;
        if (itemInfo != null) {
            vh.image4.setUri(ImageUrlUtils.parseUrl(itemInfo.logo)).load();
            vh.desc4.setText(itemInfo.title);
            vh.container4.setVisibility(View.VISIBLE);
            vh.container4.setTag(itemInfo);
            vh.container4.setOnClickListener(itemClickListener);
        }
        else {
            vh.container4.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Changes the view's existing layout params in place. It is only called on views that have
     * just been inflated and not yet returned to the list.
     */
    private void applyImageSize(PaintView view, int size) {
        view.getLayoutParams().height = size;
        view.getLayoutParams().width = size;
    }

    /**
     * One listener shared by all cells; it takes the item from the clicked container's tag and
     * does nothing when the tag is null.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SpecialZoneInfoItemTwo itemInfo = (SpecialZoneInfoItemTwo) v.getTag();
            if (itemInfo != null) {
                UiHelper.startArticle(v.getContext(), itemInfo.articleUrl, itemInfo.title);
            }
        }
    };
}
