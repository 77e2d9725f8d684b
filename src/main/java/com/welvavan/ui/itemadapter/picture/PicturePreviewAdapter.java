/*
 * Pages through PictureUnits in a PreviewViewPager, using PhotoViews drawn from a pool instead of
 * inflated layouts. instantiateItem takes a pooled view, picks the image URI, starts the load and
 * records the view's position in viewPositions; destroyItem clears the view and returns it to the
 * pool. getItemPosition reports every tracked page as gone, so a data change rebuilds the live
 * pages. setPrimaryItem keeps the pager's current PhotoView pointing at the page now shown and
 * resets the zoom of the previous one.
 */
package com.welvavan.ui.itemadapter.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.widget.photoView.PhotoView;
import com.welvavan.widget.photoView.PhotoViewListeners;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicturePreviewAdapter extends PagerAdapter {
    private Context mContext;
    private PhotoViewListeners.ViewTapListener tapListener;
    /**
     * Stays -1 until the first setPrimaryItem call.
     */
    private int primaryPosition = -1;
    private List<PictureUnit> pictures = new ArrayList<>();
    /**
     * A pool of views, four at first. Each live page takes one in instantiateItem (a new one when
     * the pool is empty), and destroyItem gives it back.
     */
    private List<PhotoView> spareViews = new ArrayList<PhotoView>(4);
    /**
     * Maps each live page view to the position it was created for; getItemPosition reads these
     * entries and destroyItem removes them.
     */
    private Map<Object, Integer> viewPositions = new HashMap<Object, Integer>();
    private boolean allowEditPicture = false;

    public PicturePreviewAdapter(Context context) {
        mContext = context;
        initViewPool();
    }

    private void initViewPool() {
        for (int i = 0; i < 4; i++) {
            PhotoView imageView = new PhotoView(mContext);
            spareViews.add(imageView);
        }
    }

    public void setTapListener(PhotoViewListeners.ViewTapListener viewTapListener) {
        tapListener = viewTapListener;
    }

    public void setAllowEditPicture(boolean allowEditPicture) {
        this.allowEditPicture = allowEditPicture;
    }

    /**
     * With clear false, the new pictures are appended; notifyDataSetChanged then rebuilds the live
     * pages through getItemPosition.
     */
    public void setPictures(List<PictureUnit> images, boolean clear) {
        if (clear) {
            pictures.clear();
        }
        pictures.addAll(images);
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The view comparison matters because a page recreated after a data change can sit at the
        // same position with a new PhotoView, which must become the pager's current view.
        if (primaryPosition != position || ((PreviewViewPager) container).currentPhotoView != object) {
            // The container must be a PreviewViewPager, or this cast throws ClassCastException.
            PreviewViewPager previewContainer = (PreviewViewPager) container;
            if (previewContainer.currentPhotoView != null) {
                previewContainer.currentPhotoView.resetZoom();
            }
            primaryPosition = position;
            previewContainer.currentPhotoView = (PhotoView) object;
        }
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // An untracked object, while pictures exist, gets the default answer; tracked views, and
        // every view once pictures is empty, get POSITION_NONE.
        Integer position = viewPositions.get(object);
        if (!CollectionUtils.isEmpty(pictures) && position == null) {
            return super.getItemPosition(object);
        }
        // forces the pager to recreate pages that are currently shown
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof PhotoView) {
            PhotoView view = (PhotoView) object;
            // The drawable is cleared before pooling, so a reused view does not show the previous
            // picture while its new image loads.
            view.setImageDrawable(null);
            // instantiateItem hands pooled views out again from the front of this list.
            spareViews.add(view);
            viewPositions.remove(object);
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Takes the oldest pooled view, or creates a new one when the pool is empty.
        final PhotoView view = spareViews.isEmpty() ? new PhotoView(mContext) : spareViews.remove(0);
        view.setMaximumScale(2.0F);
        container.addView(view);
        PictureUnit info = pictures.get(position);
        Uri uri = null;
        // URI priority is an existing edited file when editing is allowed, then info.url when it
        // is a network URI, and otherwise the original local path as a file URI.
        if (allowEditPicture && LocalPathUtils.exists(info.editedLocalPath)) {
            uri = ImageUrlUtils.fileToUri(new File(info.editedLocalPath));
        } else if (ImageUrlUtils.isNetworkUri(ImageUrlUtils.parseUri(info.url))) {
            uri = ImageUrlUtils.parseUri(info.url);
        } else {
            uri = ImageUrlUtils.fileToUri(new File(info.localPath));
        }

        Config config = Config.defaultConfig();
        view.loadImage(uri, config, new PipelineView.ImageLoadListener() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(Drawable drawable) {
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // The choice waits for the next global layout so the view has its measured
                    // size; the listener removes itself afterwards, even when a size is zero.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int bw = bitmap.getWidth();
                                    int bh = bitmap.getHeight();

                                    int vw = view.getWidth();
                                    int vh = view.getHeight();

                                    // If any dimension is zero, no scale type is set and the view
                                    // keeps its current one.
                                    if (bw != 0 && bh != 0 && vw != 0 && vh != 0) {
                                        // images with a taller aspect than the view are center-cropped
                                        if (bh * 1.f / bw > vh * 1.f / vw) {
                                            // A 1080 x 1920 view (ratio 1.78) with a 1000 x 3000
                                            // bitmap (ratio 3.0) takes this branch; a 2000 x 1000
                                            // bitmap (ratio 0.5) is fit-centered instead.
                                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            // The offset is the view width in dip times the
                                            // bitmap's height-to-width ratio, which gives 1440 for
                                            // a 360 dip view and a 1000 x 4000 bitmap.
                                            float w = DisplayUtils.pxToDip(mContext, vw) * bh / bw;
                                            view.setVerticalOffset(w);
                                        } else {
                                            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        }
                                    }
                                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            });
                }
            }

            @Override
            public void onProgress(float progress) {
            }
        });
        // Set on each use, so a reused view gets the listener that is current when the page is
        // created.
        view.setOnViewTapListener(tapListener);
        // Recording the view lets getItemPosition recognise it as a live page.
        viewPositions.put(view, position);
        return view;
    }
}
