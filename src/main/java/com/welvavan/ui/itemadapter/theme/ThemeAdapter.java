/*
 * Shows a grid of themes packed three to a list row, with each slot's preview image, title, a
 * selected mark and an ownership badge. setThemeList fills or extends the shared themeStyles list
 * and replaces the owned-id list. getCount and getView both map row n to themes 3n, 3n+1 and 3n+2.
 * Each row's views are found once per inflated layout and cached in a ThemeViewHolder tag for
 * reuse. setItemHeight and setSelectId feed values that every bind reads, and applyTheme gives the
 * colour library the same per-slot view ids.
 */
package com.welvavan.ui.itemadapter.theme;

import com.welvavan.bbs.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.widget.HtImageView;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends BaseAdapter implements Themeable {
    private Context mContext;
    private ArrayList<ThemeStyle> themeStyles = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Height in pixels applied to all three preview images of every row and passed to the image
     * loader; changed through setItemHeight.
     */
    private int itemHeight = 180;
    /**
     * Id of the theme that shows the selected mark; with the default of 0, only a theme whose id
     * is 0 is marked.
     */
    private int selectedId = 0;
    /**
     * Ids of themes the user owns, used only to choose the acquired badge variants; may be null or
     * empty, and then no theme counts as owned.
     */
    private List<Integer> obtainedIds;

    /**
     * Returns the first theme of the row, not the whole row: row 2 gives themeStyles index 6.
     */
    @Override
    public Object getItem(int position) {
        return getThemeStyle(position * 3);
    }

    public ThemeAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Rounds up so a partial last row still counts, for example 7 themes give (7 + 2) / 3 = 3 rows
     * and 6 themes give 2.
     */
    @Override
    public int getCount() {
        // each row holds up to three themes
        return themeStyles == null ? 0 : (themeStyles.size() + 2) / 3;
    }

    /**
     * Index is into the flat theme list, not a row number; out-of-range indexes throw from
     * ArrayList.get.
     */
    public ThemeStyle getThemeStyle(int index) {
        return themeStyles.get(index);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the view tag, so view lookups run only when a new row
        // is inflated.
        ThemeViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_space_recommend, parent, false);
            holder = new ThemeViewHolder();
            holder.containerImg1 = convertView.findViewById(R.id.container_img1);
            holder.rlySpace1 = convertView.findViewById(R.id.rly_space1);
            holder.imageView1 = (PaintView) convertView.findViewById(R.id.img1);
            holder.selectedImage1 = (HtImageView) convertView.findViewById(R.id.selected_image1);
            holder.nameView1 = (TextView) convertView.findViewById(R.id.name1);
            holder.sizeView1 = (TextView) convertView.findViewById(R.id.size1);
            holder.useConditionView1 = (TextView) convertView.findViewById(R.id.use_condition1);
            holder.bgUseConditionView1 = (HtImageView) convertView.findViewById(R.id.bg_use_condition1);
            holder.containerImg2 = convertView.findViewById(R.id.container_img2);
            holder.rlySpace2 = convertView.findViewById(R.id.rly_space2);
            holder.imageView2 = (PaintView) convertView.findViewById(R.id.img2);
            holder.selectedImage2 = (HtImageView) convertView.findViewById(R.id.selected_image2);
            holder.nameView2 = (TextView) convertView.findViewById(R.id.name2);
            holder.sizeView2 = (TextView) convertView.findViewById(R.id.size2);
            holder.useConditionView2 = (TextView) convertView.findViewById(R.id.use_condition2);
            holder.bgUseConditionView2 = (HtImageView) convertView.findViewById(R.id.bg_use_condition2);
            holder.containerImg3 = convertView.findViewById(R.id.container_img3);
            holder.rlySpace3 = convertView.findViewById(R.id.rly_space3);
            holder.imageView3 = (PaintView) convertView.findViewById(R.id.img3);
            holder.selectedImage3 = (HtImageView) convertView.findViewById(R.id.selected_image3);
            holder.nameView3 = (TextView) convertView.findViewById(R.id.name3);
            holder.sizeView3 = (TextView) convertView.findViewById(R.id.size3);
            holder.useConditionView3 = (TextView) convertView.findViewById(R.id.use_condition3);
            holder.bgUseConditionView3 = (HtImageView) convertView.findViewById(R.id.bg_use_condition3);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }

        // Slot 1 is bound without a size check because getCount never yields a row that has no
        // first theme. With 7 themes, row 2 binds index 6 here, and both checks below fail for
        // indexes 7 and 8.
        final ThemeStyle themeStyle = themeStyles.get(position * 3);
        bindFirstItem(themeStyle, holder, position * 3);

        if (themeStyles.size() > position * 3 + 1) {
            // Visibility is set again on every bind because a recycled row may come from a full
            // row or from a partial one.
            holder.rlySpace2.setVisibility(View.VISIBLE);
            final ThemeStyle themeStyle2 = themeStyles.get(position * 3 + 1);
            bindSecondItem(themeStyle2, holder, position * 3 + 1);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so a partial last row keeps
            // the same slot positions as full rows.
            holder.rlySpace2.setVisibility(View.INVISIBLE);
        }

        if (themeStyles.size() > position * 3 + 2) {
            holder.rlySpace3.setVisibility(View.VISIBLE);
            final ThemeStyle themeStyle3 = themeStyles.get(position * 3 + 2);
            bindThirdItem(themeStyle3, holder, position * 3 + 2);
        } else {
            holder.rlySpace3.setVisibility(View.INVISIBLE);
        }

        // The cast requires each preview image's parent in item_space_recommend to be a
        // FrameLayout; a different parent type would throw ClassCastException here. Heights are
        // set on every bind so a change made through setItemHeight also reaches recycled rows.
        FrameLayout.LayoutParams lp2valid = (FrameLayout.LayoutParams) holder.imageView1.getLayoutParams();
        lp2valid.height = itemHeight;
        holder.imageView1.setLayoutParams(lp2valid);

        lp2valid = (FrameLayout.LayoutParams) holder.imageView2.getLayoutParams();
        lp2valid.height = itemHeight;
        holder.imageView2.setLayoutParams(lp2valid);

        lp2valid = (FrameLayout.LayoutParams) holder.imageView3.getLayoutParams();
        lp2valid.height = itemHeight;
        holder.imageView3.setLayoutParams(lp2valid);

        return convertView;
    }

    /**
     * Fills slot 1 from one theme; bindSecondItem and bindThirdItem repeat these steps for their
     * own slots. The theme's imgList must hold at least one entry, because only its first image is
     * shown. Size and use-condition texts are always hidden.
     */
    private void bindFirstItem(final ThemeStyle themeStyle, ThemeViewHolder holder, int position) {
        UiHelper.loadImage(holder.imageView1, themeStyle.imgList.get(0), 0, itemHeight);
        holder.sizeView1.setVisibility(View.GONE);
        holder.nameView1.setText(themeStyle.title);
        holder.useConditionView1.setVisibility(View.GONE);
        // Tags the container with the theme's flat index in themeStyles, not the row position.
        holder.containerImg1.setTag(position);
        // A new listener is attached on every bind because it captures this theme, and a recycled
        // row would otherwise open the theme it showed earlier.
        holder.containerImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.openThemeDetail(mContext, themeStyle);
            }
        });
        holder.selectedImage1.setVisibility((themeStyle.id == selectedId) ? View.VISIBLE : View.GONE);
        // model 0 selects the free badge pair and any other value selects the other pair. Within
        // each pair, a theme whose id is in obtainedIds gets the acquired variant.
        if (themeStyle.model == 0) {
            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(themeStyle.id)) {
                holder.bgUseConditionView1.setBackgroundResource(R.drawable.icon_dress_acquire_free);
            } else {
                holder.bgUseConditionView1.setBackgroundResource(R.drawable.icon_dress_free);
            }
        } else {
            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(themeStyle.id)) {
                holder.bgUseConditionView1.setBackgroundResource(R.drawable.icon_dress_acquire_hulu);
            } else {
                holder.bgUseConditionView1.setBackgroundResource(R.drawable.icon_dress_hulu);
            }
        }
    }

    /**
     * Same steps as bindFirstItem, for the middle slot; it is called only when the theme list
     * reaches this index.
     */
    private void bindSecondItem(final ThemeStyle themeStyle, ThemeViewHolder holder, int position) {
        UiHelper.loadImage(holder.imageView2, themeStyle.imgList.get(0), 0, itemHeight);
        holder.sizeView2.setVisibility(View.GONE);
        holder.nameView2.setText(themeStyle.title);
        holder.useConditionView2.setVisibility(View.GONE);
        holder.containerImg2.setTag(position);
        holder.containerImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.openThemeDetail(mContext, themeStyle);
            }
        });
        holder.selectedImage2.setVisibility((themeStyle.id == selectedId) ? View.VISIBLE : View.GONE);
        if (themeStyle.model == 0) {
            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(themeStyle.id)) {
                holder.bgUseConditionView2.setBackgroundResource(R.drawable.icon_dress_acquire_free);
            } else {
                holder.bgUseConditionView2.setBackgroundResource(R.drawable.icon_dress_free);
            }
        } else {
            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(themeStyle.id)) {
                holder.bgUseConditionView2.setBackgroundResource(R.drawable.icon_dress_acquire_hulu);
            } else {
                holder.bgUseConditionView2.setBackgroundResource(R.drawable.icon_dress_hulu);
            }
        }
    }

    /**
     * Same steps as bindFirstItem, for the last slot of a row.
     */
    private void bindThirdItem(final ThemeStyle themeStyle, ThemeViewHolder holder, int position) {
        UiHelper.loadImage(holder.imageView3, themeStyle.imgList.get(0), 0, itemHeight);
        holder.sizeView3.setVisibility(View.GONE);
        holder.nameView3.setText(themeStyle.title);
        holder.useConditionView3.setVisibility(View.GONE);
        holder.containerImg3.setTag(position);
        holder.containerImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.openThemeDetail(mContext, themeStyle);
            }
        });
        holder.selectedImage3.setVisibility((themeStyle.id == selectedId) ? View.VISIBLE : View.GONE);
        if (themeStyle.model == 0) {
            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(themeStyle.id)) {
                holder.bgUseConditionView3.setBackgroundResource(R.drawable.icon_dress_acquire_free);
            } else {
                holder.bgUseConditionView3.setBackgroundResource(R.drawable.icon_dress_free);
            }
        } else {
            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(themeStyle.id)) {
                holder.bgUseConditionView3.setBackgroundResource(R.drawable.icon_dress_acquire_hulu);
            } else {
                holder.bgUseConditionView3.setBackgroundResource(R.drawable.icon_dress_hulu);
            }
        }
    }

    /**
     * Refreshes the list at once, so every visible row is bound again with the new height.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        this.notifyDataSetChanged();
    }

    /**
     * Does not refresh the list itself; the new selection mark appears only when rows are bound
     * again, for example after setThemeList or notifyDataSetChanged.
     */
    public void setSelectId(int selectId) {
        this.selectedId = selectId;
    }

    /**
     * When isClear is false, the themes are appended to the current list for paging. obtainIds
     * always replaces the previous owned ids, so a caller that appends must pass the full owned
     * set, not only the ids for the new page.
     */
    public void setThemeList(ArrayList<ThemeStyle> themeList, boolean isClear, List<Integer> obtainIds) {
        if (isClear) {
            themeStyles.clear();
        }
        themeStyles.addAll(themeList);
        obtainedIds = obtainIds;
        this.notifyDataSetChanged();
    }

    /**
     * Registers the views of all three slots by id with the setter: images, selected marks and
     * badges take their brightness from the valBrightness attribute, and name and size texts take
     * the secondary and tertiary text colours.
     */
    @Override
    public void applyTheme(ColorfulSetter setter) {
        setter.setBrightness(R.id.img1, R.attr.valBrightness)
                .setBrightness(R.id.selected_image1, R.attr.valBrightness)
                .setBrightness(R.id.bg_use_condition1, R.attr.valBrightness)
                .setTextColor(R.id.name1, android.R.attr.textColorSecondary)
                .setTextColor(R.id.size1, android.R.attr.textColorTertiary)
                .setBrightness(R.id.img2, R.attr.valBrightness)
                .setBrightness(R.id.selected_image2, R.attr.valBrightness)
                .setBrightness(R.id.bg_use_condition2, R.attr.valBrightness)
                .setTextColor(R.id.name2, android.R.attr.textColorSecondary)
                .setTextColor(R.id.size2, android.R.attr.textColorTertiary)
                .setBrightness(R.id.img3, R.attr.valBrightness)
                .setBrightness(R.id.selected_image3, R.attr.valBrightness)
                .setBrightness(R.id.bg_use_condition3, R.attr.valBrightness)
                .setTextColor(R.id.name3, android.R.attr.textColorSecondary)
                .setTextColor(R.id.size3, android.R.attr.textColorTertiary);
    }

    /**
     * Holds the views of one row, eight per slot, found once when the row is inflated and stored
     * as the row view's tag.
     */
    private class ThemeViewHolder {
        View containerImg1;
        View rlySpace1;
        PaintView imageView1;
        HtImageView selectedImage1;
        TextView nameView1;
        TextView sizeView1;
        TextView useConditionView1;
        HtImageView bgUseConditionView1;

        View containerImg2;
        View rlySpace2;
        PaintView imageView2;
        HtImageView selectedImage2;
        TextView nameView2;
        TextView sizeView2;
        TextView useConditionView2;
        HtImageView bgUseConditionView2;

        View containerImg3;
        View rlySpace3;
        PaintView imageView3;
        HtImageView selectedImage3;
        TextView nameView3;
        TextView sizeView3;
        TextView useConditionView3;
        HtImageView bgUseConditionView3;
    }
}
