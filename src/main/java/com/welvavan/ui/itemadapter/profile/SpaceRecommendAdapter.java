/*
 * Shows profile space styles in a list three per row, each cell drawing one style's picture, name,
 * size and usage badge. A caller feeds it through setSpaceList or setSpaceListAndObtained, and
 * getView maps row r to list indexes 3r, 3r+1 and 3r+2, handing each to a per-column bind method.
 * A click on any cell opens the preview for that flat index over the whole list. The height,
 * selection, size-hiding and data setters store fields that binding reads and then call
 * notifyDataSetChanged, while setBackThemeCenter only affects later clicks.
 */
package com.welvavan.ui.itemadapter.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.profile.ProfileSpaceStyle;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.HtImageView;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

public class SpaceRecommendAdapter extends BaseAdapter implements Themeable
{
    /**
     * Caches the views of one three-column row; fields ending in 1, 2 and 3 belong to the left,
     * middle and right cell, are looked up once on inflation and are reused through the row view's
     * tag.
     */
    private class ItemHolder
    {
        View containerImg1;
        View rlySpace1;
        PaintView image1;
        HtImageView selectedImage1;
        TextView name1;
        TextView size1;
        TextView useCondition1;
        HtImageView bgUseCondition1;

        View containerImg2;
        View rlySpace2;
        PaintView image2;
        HtImageView selectedImage2;
        TextView name2;
        TextView size2;
        TextView useCondition2;
        HtImageView bgUseCondition2;

        View containerImg3;
        View rlySpace3;
        PaintView image3;
        HtImageView selectedImage3;
        TextView name3;
        TextView size3;
        TextView useCondition3;
        HtImageView bgUseCondition3;
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ProfileSpaceStyle> styleList;
    /**
     * Height applied to every cell's image and passed to image loading; it is 180 until
     * setItemHeight changes it.
     */
    private int itemHeight = 180;
    /**
     * Starts at 0, so a style whose id is 0 shows the selected mark until setSelectedSpaceId is
     * called.
     */
    private int selectedSpaceId;
    /**
     * Ids whose model 0 or 1 styles get the acquired badge; only setSpaceListAndObtained assigns
     * it, so it stays null after setSpaceList alone and keeps an earlier list if setSpaceList is
     * called later.
     */
    private List<Integer> obtainedIds;

    private boolean backThemeCenter = false;
    private boolean hideSize = false;

    /**
     * One listener for every cell: the cell's tag carries its flat index into styleList, set in
     * the bind methods, so it serves all rows and columns.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The tag is the Integer set by the bind methods, unboxed here; a view clicked without
            // that tag would fail the cast.
            int position = (Integer) v.getTag();
            // Passes the tapped index with the whole list so the preview can start at that style;
            // backThemeCenter is read at click time, not at bind time.
            UiHelper.startSpacePreview(mContext, position, styleList, backThemeCenter);

            // 统计事件
            EventTracker.getInstance().trackEvent("enter_profile_background_preview_page");
        }
    };

    public SpaceRecommendAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // Ceiling division into rows of three: 7 styles give (7+2)/3 = 3 rows, the last holding
        // only index 6; 6 styles give 2 rows; an empty or null list gives 0.
        return styleList == null ? 0 : (styleList.size() + 2) / 3;
    }

    @Override
    public Object getItem(int position)
    {
        // A row holds up to three styles, so no single object is returned for it.
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        // Row index, not a style id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ItemHolder holder;

        // Inflates and looks up the cell views only when no recycled row is supplied; otherwise
        // the holder from the tag is reused, so every bind step below must reset each view's
        // state.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_space_recommend, viewGroup, false);
            holder = new ItemHolder();

            holder.containerImg1 = view.findViewById(R.id.container_img1);
            holder.rlySpace1 = view.findViewById(R.id.rly_space1);
            holder.image1 = (PaintView) view.findViewById(R.id.img1);
            holder.selectedImage1 = (HtImageView) view.findViewById(R.id.selected_image1);
            holder.name1 = (TextView) view.findViewById(R.id.name1);
            holder.size1 = (TextView) view.findViewById(R.id.size1);
            holder.useCondition1 = (TextView) view.findViewById(R.id.use_condition1);
            holder.bgUseCondition1 = (HtImageView) view.findViewById(R.id.bg_use_condition1);

            holder.containerImg2 = view.findViewById(R.id.container_img2);
            holder.rlySpace2 = view.findViewById(R.id.rly_space2);
            holder.image2 = (PaintView) view.findViewById(R.id.img2);
            holder.selectedImage2 = (HtImageView) view.findViewById(R.id.selected_image2);
            holder.name2 = (TextView) view.findViewById(R.id.name2);
            holder.size2 = (TextView) view.findViewById(R.id.size2);
            holder.useCondition2 = (TextView) view.findViewById(R.id.use_condition2);
            holder.bgUseCondition2 = (HtImageView) view.findViewById(R.id.bg_use_condition2);

            holder.containerImg3 = view.findViewById(R.id.container_img3);
            holder.rlySpace3 = view.findViewById(R.id.rly_space3);
            holder.image3 = (PaintView) view.findViewById(R.id.img3);
            holder.selectedImage3 = (HtImageView) view.findViewById(R.id.selected_image3);
            holder.name3 = (TextView) view.findViewById(R.id.name3);
            holder.size3 = (TextView) view.findViewById(R.id.size3);
            holder.useCondition3 = (TextView) view.findViewById(R.id.use_condition3);
            holder.bgUseCondition3 = (HtImageView) view.findViewById(R.id.bg_use_condition3);

            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        // The first column always has a style, since getCount only counts rows that start inside
        // the list.
        ProfileSpaceStyle space = styleList.get(position * 3);
        bindColumn1(space, holder, position * 3);

        // With 7 styles, row 2 starts at index 6: 7 > 7 fails, so the middle and right cells
        // become INVISIBLE, which keeps their space so the left cell stays as wide as in full
        // rows.
        if (styleList.size() > position*3 + 1) {
            holder.rlySpace2.setVisibility(View.VISIBLE);
            space = styleList.get(position*3 + 1);
            bindColumn2(space, holder, position*3 + 1);
        } else {
            holder.rlySpace2.setVisibility(View.INVISIBLE);
        }

        if (styleList.size() > position*3 + 2) {
            holder.rlySpace3.setVisibility(View.VISIBLE);
            space = styleList.get(position*3 + 2);
            bindColumn3(space, holder, position*3 + 2);
        } else {
            holder.rlySpace3.setVisibility(View.INVISIBLE);
        }

        // Height is set on all three images on every bind, hidden ones included, so a
        // setItemHeight call reaches recycled rows too; the cast needs each image's parent to be a
        // FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.image1.getLayoutParams();
        layoutParams.height = itemHeight;
        holder.image1.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) holder.image2.getLayoutParams();
        layoutParams.height = itemHeight;
        holder.image2.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) holder.image3.getLayoutParams();
        layoutParams.height = itemHeight;
        holder.image3.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * 设置预览后是否返回主题中心页面
     */
    public void setBackThemeCenter(boolean backThemeCenter) {
        // Stored without a refresh, because only the click listener reads it.
        this.backThemeCenter = backThemeCenter;
    }

    /**
     * 设置是否隐藏大小
     */
    public void setHideSize(boolean hideSize) {
        // Refreshes because the flag decides both size visibility and whether the title is
        // truncated.
        this.hideSize = hideSize;
        notifyDataSetChanged();
    }

    /**
     * Fills the left cell; bindColumn2 and bindColumn3 repeat the same steps for the other two
     * cells, with clickPosition as the flat list index stored as the click tag.
     */
    private void bindColumn1(ProfileSpaceStyle space, ItemHolder holder, int clickPosition)
    {
        UiHelper.loadImage(holder.image1, space.imgurl, 0, itemHeight);

        // The size text is set even when it will be hidden, so the view holds current data if
        // hideSize later turns false.
        holder.size1.setText(formatSize(space.size));
        // With sizes hidden the full title is shown; otherwise the title goes through
        // StringUtils.truncate with 4.
        if( hideSize ){
            holder.size1.setVisibility(View.GONE);
            holder.name1.setText(space.title);
        }else{
            holder.size1.setVisibility(View.VISIBLE);
            holder.name1.setText(StringUtils.truncate(space.title, 4));
        }

        holder.containerImg1.setOnClickListener(itemClickListener);
        // The tag is set on every bind so a recycled cell opens the style it now shows rather than
        // its earlier one.
        holder.containerImg1.setTag(clickPosition);

        // Both branches set visibility so a recycled cell never keeps a mark from its earlier
        // style.
        if (selectedSpaceId == space.id) {
            holder.selectedImage1.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage1.setVisibility(View.GONE);
        }

        // Models 0 and 1 pick a badge drawable, using the acquire variant when the id appears in
        // obtainedIds, and hide the text label; any other model shows the exchanged text over the
        // free background.
        if (space.model == 0) {

            // The isEmpty check runs first, so contains is only called once that check passes,
            // which covers obtainedIds never having been set.
            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(space.id)) {
                holder.bgUseCondition1.setBackgroundResource(R.drawable.icon_dress_acquire_free);
            } else {
                holder.bgUseCondition1.setBackgroundResource(R.drawable.icon_dress_free);
            }
            holder.useCondition1.setVisibility(View.GONE);

        } else if (space.model == 1) {

            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(space.id)) {
                holder.bgUseCondition1.setBackgroundResource(R.drawable.icon_dress_acquire_contribution);
            } else {
                holder.bgUseCondition1.setBackgroundResource(R.drawable.icon_dress_contribution);
            }
             holder.useCondition1.setVisibility(View.GONE);

        } else {   // 兑换获得
            holder.useCondition1.setVisibility(View.VISIBLE);
            // Label and color come from fixed resources, so every model other than 0 and 1 gets
            // the same text.
            int res = R.string.exchanged;
            int color = mContext.getResources().getColor(R.color.text_space_style_exchanged);
            holder.useCondition1.setText(res);
            holder.useCondition1.setTextColor(color);
            holder.bgUseCondition1.setBackgroundResource(R.drawable.bg_space_style_free);
        }
    }

    /**
     * Same steps as bindColumn1, for the middle cell.
     */
    private void bindColumn2(ProfileSpaceStyle space, ItemHolder holder, int clickPosition)
    {
        UiHelper.loadImage(holder.image2, space.imgurl, 0, itemHeight);

        holder.size2.setText(formatSize(space.size));
        if( hideSize ){
            holder.size2.setVisibility(View.GONE);
            holder.name2.setText(space.title);
        }else{
            holder.size2.setVisibility(View.VISIBLE);
            holder.name2.setText(StringUtils.truncate(space.title, 4));
        }

        holder.containerImg2.setOnClickListener(itemClickListener);
        holder.containerImg2.setTag(clickPosition);

        if (selectedSpaceId == space.id) {
            holder.selectedImage2.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage2.setVisibility(View.GONE);
        }

        if (space.model == 0) {
            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(space.id)) {
                holder.bgUseCondition2.setBackgroundResource(R.drawable.icon_dress_acquire_free);
            } else {
                holder.bgUseCondition2.setBackgroundResource(R.drawable.icon_dress_free);
            }
            holder.useCondition2.setVisibility(View.GONE);

        } else if (space.model == 1) {

            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(space.id)) {
                holder.bgUseCondition2.setBackgroundResource(R.drawable.icon_dress_acquire_contribution);
            } else {
                holder.bgUseCondition2.setBackgroundResource(R.drawable.icon_dress_contribution);
            }
            holder.useCondition2.setVisibility(View.GONE);

        } else {   // 兑换获得
            holder.useCondition2.setVisibility(View.VISIBLE);
            int res = R.string.exchanged;
            int color = mContext.getResources().getColor(R.color.text_space_style_exchanged);
            holder.useCondition2.setText(res);
            holder.useCondition2.setTextColor(color);
            holder.bgUseCondition2.setBackgroundResource(R.drawable.bg_space_style_free);
        }
    }

    /**
     * Same steps as bindColumn1, for the right cell.
     */
    private void bindColumn3(ProfileSpaceStyle space, ItemHolder holder, int clickPosition)
    {
        UiHelper.loadImage(holder.image3, space.imgurl, 0, itemHeight);

        holder.size3.setText(formatSize(space.size));
        if( hideSize ){
            holder.size3.setVisibility(View.GONE);
            holder.name3.setText(space.title);
        }else{
            holder.size3.setVisibility(View.VISIBLE);
            holder.name3.setText(StringUtils.truncate(space.title, 4));
        }

        holder.containerImg3.setOnClickListener(itemClickListener);
        holder.containerImg3.setTag(clickPosition);

        if (selectedSpaceId == space.id) {
            holder.selectedImage3.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage3.setVisibility(View.GONE);
        }

        if (space.model == 0) {

            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(space.id)) {
                holder.bgUseCondition3.setBackgroundResource(R.drawable.icon_dress_acquire_free);
            } else {
                holder.bgUseCondition3.setBackgroundResource(R.drawable.icon_dress_free);
            }
            holder.useCondition3.setVisibility(View.GONE);

        } else if (space.model == 1) {

            if (!CollectionUtils.isEmpty(obtainedIds) && obtainedIds.contains(space.id)) {
                holder.bgUseCondition3.setBackgroundResource(R.drawable.icon_dress_acquire_contribution);
            } else {
                holder.bgUseCondition3.setBackgroundResource(R.drawable.icon_dress_contribution);
            }
            holder.useCondition3.setVisibility(View.GONE);

        } else {   // 兑换获得
            holder.useCondition3.setVisibility(View.VISIBLE);
            int res = R.string.exchanged;
            int color = mContext.getResources().getColor(R.color.text_space_style_exchanged);
            holder.useCondition3.setText(res);
            holder.useCondition3.setTextColor(color);
            holder.bgUseCondition3.setBackgroundResource(R.drawable.bg_space_style_free);
        }
    }

    /**
     * Values above 1024 are divided by 1024 and shown with one decimal and an M suffix: 1536 gives
     * "1.5M", 2048 gives "2.0M"; values up to and including 1024 go unchanged into the
     * format_photo_size string resource.
     */
    @SuppressLint("DefaultLocale")
    private String formatSize(long size)
    {
        if (size > 1024) {
            double fsize = size * 1.0 / 1024;
            // Formats with the default locale, so the decimal separator follows the device
            // setting, which the suppression above accepts.
            return String.format("%1$.1fM", fsize);
        } else {
            return mContext.getResources().getString(R.string.format_photo_size, size);
        }
    }

    /**
     * Changes both the image layout height and the height passed to loadImage on the next bind.
     */
    public void setItemHeight(int height)
    {
        itemHeight = height;
        notifyDataSetChanged();
    }

    public void setSpaceList(ArrayList<ProfileSpaceStyle> spacelist)
    {
        styleList = spacelist;
        notifyDataSetChanged();
    }

    /**
     * Sets the list and the owned ids together, so one refresh shows badges that match the new
     * list.
     */
    public void setSpaceListAndObtained(ArrayList<ProfileSpaceStyle> spacelist, List<Integer> obtained) {
        styleList = spacelist;
        obtainedIds = obtained;
        notifyDataSetChanged();
    }

    public void setSelectedSpaceId(int spaceId)
    {
        // Marks the style with this id in whichever column it lands; the refresh redraws the mark
        // across all rows.
        selectedSpaceId = spaceId;
        notifyDataSetChanged();
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        setter
                .setBrightness(R.id.img1, R.attr.valBrightness)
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
                .setTextColor(R.id.size3, android.R.attr.textColorTertiary)
        ;
    }
}
