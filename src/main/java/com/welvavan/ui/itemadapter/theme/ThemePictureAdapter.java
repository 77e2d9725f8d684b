/*
 * Lists theme preview pictures by URL, one image view per item. setPictureUrls swaps in the whole
 * list and setImageSize sets a fixed size. getView loads each URL through UiHelper, either at that
 * fixed size or, while either dimension is 0, with the loader's default call.
 */
package com.welvavan.ui.itemadapter.theme;

import com.welvavan.bbs.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvavan.UiHelper;
import com.welvavan.framework.base.image.PaintView;

import java.util.ArrayList;

public class ThemePictureAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced as a whole by setPictureUrls; null means an empty list.
     */
    private ArrayList<String> pictureUrls;
    /**
     * A value of 0 in either dimension turns off explicit sizing in getView.
     */
    private int mHeight;
    private int mWidth;

    public ThemePictureAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return pictureUrls == null ? 0 : pictureUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new PictureViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_theme_picture, null, false);
            viewHolder.paintView = (PaintView) convertView.findViewById(R.id.paint_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PictureViewHolder) convertView.getTag();
        }

        String imageUrl = pictureUrls.get(position);
        // Both dimensions must be nonzero to force a size; setting only one leaves the picture at
        // the loader's default.
        if (mWidth == 0 || mHeight == 0) {
            UiHelper.loadImage(viewHolder.paintView, imageUrl);
        } else {
            // The layout params are edited in place, and getView runs during layout, so each
            // recycled view is sized before its image loads.
            viewHolder.paintView.getLayoutParams().width = mWidth;
            viewHolder.paintView.getLayoutParams().height = mHeight;
            UiHelper.loadImage(viewHolder.paintView, imageUrl, mWidth, mHeight);
        }

        return convertView;
    }

    public void setPictureUrls(ArrayList<String> data) {
        this.pictureUrls = data;
        this.notifyDataSetChanged();
    }

    /**
     * The parameter order is height first, then width.
     */
    public void setImageSize(int height, int width) {
        this.mHeight = height;
        this.mWidth = width;
        this.notifyDataSetChanged();
    }

    public static class PictureViewHolder {
        PaintView paintView;
    }
}
