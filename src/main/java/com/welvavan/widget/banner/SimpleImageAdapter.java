/*
 * Feeds a gallery one picture view per item, each filling the gallery's whole area. The adapter
 * keeps its own copy of the items, set by setData. getView hands each item's url and its view to
 * the owner's loader, when one is set, to load the picture.
 */
package com.welvavan.widget.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.welvavan.framework.base.image.PaintView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a {@link BannerGallery}: one full-size picture per {@link BannerItem}. The picture
 * is loaded by the {@link ImageLoader} the owner sets; without one the slot stays empty.
 */
public class SimpleImageAdapter extends BaseAdapter {

    public interface ImageLoader {
        void loadImage(String url, PaintView view);
    }

    private final Context context;
    /**
     * setData copies into this list, so later changes to the caller's list don't reach the adapter
     * until setData is called again.
     */
    private final List<BannerItem> items = new ArrayList<>();
    private ImageLoader imageLoader;

    public SimpleImageAdapter(Context context) {
        this.context = context;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * A null list just clears the adapter.
     */
    public void setData(List<BannerItem> data) {
        items.clear();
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
    public BannerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast straight to PaintView, which holds because getView only ever
        // creates PaintViews.
        PaintView view = (PaintView) convertView;
        if (view == null) {
            view = new PaintView(context);
            view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (imageLoader != null) {
            imageLoader.loadImage(getItem(position).url, view);
        }
        return view;
    }
}
