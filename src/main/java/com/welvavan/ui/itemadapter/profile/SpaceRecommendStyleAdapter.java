/*
 * Shows profile space styles one per row, each with picture, truncated title, size, a usage label
 * and a selected mark. getView binds the style at the adapter position and tags the cell with that
 * same index, so a click opens the preview over the whole list starting there. setSpaceList,
 * setItemHeight and setSelectedSpace store fields that bindItem reads, then refresh the list.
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

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.profile.ProfileSpaceStyle;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.HtImageView;
import com.simple.colorful.Themeable;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;

public class SpaceRecommendStyleAdapter extends BaseAdapter implements Themeable
{
    private class StyleItemHolder
    {
        View containerImg;
        PaintView image;
        HtImageView selectedImage;
        TextView name;
        TextView size;
        TextView useCondition;
        HtImageView bgUseCondition;
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ProfileSpaceStyle> spaceList;
    private int itemHeight = 180;
    private int selectedSpaceId;
    /**
     * Paired with selectedSpaceId: the mark shows only when this is 2 and the ids match, so any
     * other model value hides every mark.
     */
    private int spaceModel;

    private boolean fromHome;

    private View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int position = (Integer) v.getTag();
            // The tag is the list index set in bindItem, passed with the whole list so the preview
            // starts at the tapped style.
            UiHelper.startSpacePreview(mContext, position, spaceList);
        }
    };

    /**
     * The Boolean argument is unboxed into the field, so passing null throws NullPointerException.
     */
    public SpaceRecommendStyleAdapter(Context context, Boolean fromHome)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.fromHome = fromHome;
    }

    @Override
    public int getCount()
    {
        // One row per style; a null list gives 0 rows, so getItem and getView are not reached
        // before setSpaceList.
        return spaceList == null ? 0 : spaceList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return spaceList.get(position);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        StyleItemHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.item_space_recommend_style, viewGroup, false);
            holder = new StyleItemHolder();

            holder.containerImg = view.findViewById(R.id.container_img);
            holder.image = (PaintView) view.findViewById(R.id.img);
            holder.selectedImage = (HtImageView) view.findViewById(R.id.selected_image);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.size = (TextView) view.findViewById(R.id.size);
            holder.useCondition = (TextView) view.findViewById(R.id.use_condition);
            holder.bgUseCondition = (HtImageView) view.findViewById(R.id.bg_use_condition);

            view.setTag(holder);
        } else {
            holder = (StyleItemHolder) view.getTag();
        }

        // Goes through getItem, so the adapter position is used directly as the list index.
        ProfileSpaceStyle space = (ProfileSpaceStyle) getItem(position);
        bindItem(space, holder, position);

        // Reapplied on every bind so a recycled row picks up a new setItemHeight; the cast needs
        // the image's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
        layoutParams.height = itemHeight;
        holder.image.setLayoutParams(layoutParams);

        return view;
    }

    private void bindItem(ProfileSpaceStyle space, StyleItemHolder holder, int clickPosition)
    {
        UiHelper.loadImage(holder.image, space.imgurl, 0, itemHeight);

        holder.name.setText(StringUtils.truncate(space.title, 4));
        holder.size.setText(formatSize(space.size));

        // Tag and listener are reset on every bind so a recycled row previews the style it now
        // shows.
        holder.containerImg.setTag(clickPosition);
        holder.containerImg.setOnClickListener(itemClickListener);

        if(spaceModel == 2 && selectedSpaceId == space.id) {
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
        }

        // Model 0 gets the free label in the theme's inverse primary text color on the free
        // background; model 1 the contribution label on the integral background; any other value
        // the exchanged label with the background removed by resource 0.
        int res, color;
        if (space.model == 0) {
            res = R.string.free;
            color = ThemeUtils.getColor(mContext, android.R.attr.textColorPrimaryInverse);
            holder.bgUseCondition.setBackgroundResource(R.drawable.bg_space_style_free);
        } else if (space.model == 1) {
            res = R.string.contribution;
            holder.bgUseCondition.setBackgroundResource(R.drawable.bg_space_style_integral);
            color = mContext.getResources().getColor(R.color.text_space_style_exchanged);
        } else {
            res = R.string.exchanged;
            color = mContext.getResources().getColor(R.color.text_space_style_exchanged);
            holder.bgUseCondition.setBackgroundResource(0);
        }
        holder.useCondition.setText(res);
        holder.useCondition.setTextColor(color);
    }

    @SuppressLint("DefaultLocale")
    private String formatSize(long size)
    {
        // Same rule as the three-column adapter: 1536 becomes "1.5M", while 1024 and below go into
        // format_photo_size.
        if (size > 1024) {
            double fsize = size * 1.0 / 1024;
            return String.format("%1$.1fM", fsize);
        } else {
            return mContext.getResources().getString(R.string.format_photo_size, size);
        }
    }

    public void setItemHeight(int height)
    {
        itemHeight = height;
        notifyDataSetChanged();
    }

    public void setSpaceList(ArrayList<ProfileSpaceStyle> spacelist)
    {
        spaceList = spacelist;
        notifyDataSetChanged();
    }

    /**
     * Sets both at once, since bindItem needs the model to be 2 as well as a matching id to show
     * the mark.
     */
    public void setSelectedSpace(int spaceId, int model)
    {
        selectedSpaceId = spaceId;
        spaceModel = model;
        notifyDataSetChanged();
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        setter
                .setBrightness(R.id.img, R.attr.valBrightness)
                .setBrightness(R.id.selected_image, R.attr.valBrightness)
                .setBrightness(R.id.bg_use_condition, R.attr.valBrightness)
                .setTextColor(R.id.name, android.R.attr.textColorSecondary)
                .setTextColor(R.id.size, android.R.attr.textColorTertiary)
        ;
    }
}
