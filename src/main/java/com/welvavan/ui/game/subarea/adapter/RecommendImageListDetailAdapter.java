package com.welvavan.ui.game.subarea.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.data.game.subarea.RecommendImageInfo.RecommendImageItem;
import com.welvavan.widget.photoView.PhotoView;
import com.welvavan.widget.photoView.PhotoViewListeners;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Full-screen pages of a recommend module's images, one per image up to the total. A page whose
 * image is not loaded yet stays empty; once addData brings it, notifyDataSetChanged rebuilds that
 * page.
 */
public class RecommendImageListDetailAdapter extends PagerAdapter {

    private final Context context;

    private final SparseArray<RecommendImageItem> items = new SparseArray<RecommendImageItem>();

    /** Positions whose page shows its image. */
    private final Set<Integer> shown = new HashSet<Integer>();

    private int totalCount;

    private PhotoViewListeners.ViewTapListener tapListener;

    public RecommendImageListDetailAdapter(Context context, int totalCount) {
        this.context = context;
        this.totalCount = totalCount;
    }

    public void setOnViewTapListener(PhotoViewListeners.ViewTapListener listener) {
        tapListener = listener;
    }

    /**
     * Puts the images at positions offset, offset + 1, ...
     */
    public void addData(List<RecommendImageItem> images, int offset) {
        for (int i = 0; i < images.size(); i++) {
            items.put(offset + i, images.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * The image at position, or null while it is not loaded.
     */
    public RecommendImageItem getImageItem(int position) {
        return items.get(position);
    }

    public boolean isItemShown(int position) {
        return shown.contains(position);
    }

    /**
     * Takes the server's total, never below the images loaded, and returns the count now paged.
     */
    public int updateTotalCount(int total) {
        int last = items.size() == 0 ? 0 : items.keyAt(items.size() - 1) + 1;
        totalCount = Math.max(total, last);
        notifyDataSetChanged();
        return totalCount;
    }

    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = new PhotoView(context);
        view.setTag(position);
        view.setOnViewTapListener(tapListener);
        RecommendImageItem item = items.get(position);
        if (item != null) {
            view.loadImage(Uri.parse(item.url), null, null);
            shown.add(position);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        shown.remove(position);
    }

    /**
     * Pages built before their image arrived are rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = (Integer) ((View) object).getTag();
        return items.get(position) != null && !shown.contains(position) ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        ((PreviewViewPager) container).currentPhotoView = (PhotoView) object;
    }
}
