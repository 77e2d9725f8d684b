/*
 * Pages through a list of image URL pairs in a PreviewViewPager, inflating one layout per page
 * that holds a zoomable PhotoView and a progress label. instantiateItem builds each page and
 * passes it to loadImage, which picks a network or file URI, shows a percentage while loading, and
 * after a successful load chooses center-crop or fit-center once the view has been laid out.
 * setPrimaryItem stores the current PhotoView on the pager and resets the zoom of the page being
 * left. Animated images are played and marked in loadStates; isLoaded reads those marks, and
 * destroyItem and a clearing setData remove them.
 */
package com.welvavan.ui.itemadapter.picture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.ImageLoader;
import com.welvavan.widget.photoView.PhotoView;
import com.welvavan.widget.photoView.PhotoViewListeners;
import com.welvavan.widget.picviewer.touchgallery.GalleryWidget.PreviewViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoViewerAdapter extends PagerAdapter {

    /**
     * Per-page view references, captured by the load callbacks so each callback updates the page
     * it was created for.
     */
    private static class ViewHolder {
        PhotoView photoView;
        TextView loadProgress;
    }

    private Context mContext;

    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    private PhotoViewListeners.ViewTapListener tapListener;

    /**
     * Position last passed to setPrimaryItem; -1 means none yet, so the first call always sets the
     * pager's current view.
     */
    private int primaryPosition = -1;

    /**
     * When false, onSuccess uses FIT_CENTER whatever the image proportions.
     */
    private boolean adjustPictureSize = true;

    /**
     * Each pair holds the original URL in first and, in second, the value passed to loadImage as
     * thumbUrl.
     */
    private List<Pair<String, String>> imageUrls = new ArrayList<Pair<String, String>>();
    /**
     * Maps page position to a load state; the only value stored is 1, meaning an animated image
     * has started playing.
     */
    private Map<Integer, Integer> loadStates = new HashMap<Integer, Integer>();

    public PhotoViewerAdapter(Context context, int orientation) {
        mContext = context;
        mOrientation = orientation;
    }

    /**
     * With clear false, the new URLs are appended after the existing ones and the existing load
     * states are kept.
     */
    public void setData(List<Pair<String, String>> urls, boolean clear) {
        if (clear) {
            loadStates.clear();
            imageUrls.clear();
        }
        imageUrls.addAll(urls);
        notifyDataSetChanged();
    }

    /**
     * Read in instantiateItem, so only pages created after this call get the new listener.
     */
    public void setTapListener(PhotoViewListeners.ViewTapListener viewTapListener) {
        tapListener = viewTapListener;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Runs only when the primary page changes, so repeated calls for the same position leave
        // the current zoom alone.
        if (primaryPosition != position) {
            // The container must be a PreviewViewPager, or this cast throws ClassCastException.
            PreviewViewPager previewContainer = (PreviewViewPager) container;
            if (previewContainer.currentPhotoView != null) {
                // The page being left goes back to its unzoomed state before the pager's current
                // view is replaced.
                previewContainer.currentPhotoView.resetZoom();
            }
            primaryPosition = position;
            previewContainer.currentPhotoView = (PhotoView) ((View) object).findViewById(R.id.phv_photo_view);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ViewHolder holder = new ViewHolder();
        // Inflated without a parent and then added to the container explicitly.
        View retView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_viewer_adapter, null);
        container.addView(retView);

        holder.photoView = (PhotoView) retView.findViewById(R.id.phv_photo_view);
        // Caps pinch zoom at twice the fitted size.
        holder.photoView.setMaximumScale(2.0f);
        holder.photoView.setOnViewTapListener(tapListener);
        holder.loadProgress = (TextView) retView.findViewById(R.id.tv_load_progress);

        // position must be a valid index into imageUrls, which holds while getCount matches the
        // list.
        Pair<String, String> urls = imageUrls.get(position);
        loadImage(holder, urls.first, urls.second, position);
        return retView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Forgets whether this page's animation started, so isLoaded reports false until the page
        // is recreated and plays again.
        loadStates.remove(position);
        collection.removeView((View) view);
    }

    private void loadImage(final ViewHolder holder, String originalUrl, String thumbUrl,
            final int position) {
        // Without an original URL, the error placeholder is shown and no load starts, so no
        // callback changes this page.
        if (CollectionUtils.isEmpty(originalUrl)) {
            Drawable error = mContext.getResources().getDrawable(
                    R.drawable.err_holder_normal);
            holder.photoView.setImageDrawable(error);
        } else {
            Uri uri = null;
            // A URL that parses as a network URI is loaded directly; anything else is treated as a
            // local file path and converted to a file URI.
            if (ImageUrlUtils.isNetworkUri(ImageUrlUtils.parseUri(originalUrl))) {
                uri = ImageUrlUtils.parseUri(originalUrl);
            } else {
                uri = ImageUrlUtils.fileToUri(new File(originalUrl));
            }
            // The cache lookup only decides the initial visibility; the image is loaded through
            // photoView.loadImage in both cases.
            boolean cached = ImageLoader.getInstance().getCached(uri) != null;
            // With a cached image, the view stays hidden and no progress text is shown until a load
            // callback makes the view visible. Otherwise progress starts at " 0 %" and onProgress
            // updates it.
            if (cached) {
                holder.photoView.setVisibility(View.INVISIBLE);
                holder.loadProgress.setVisibility(View.GONE);
            } else {
                holder.loadProgress.setVisibility(View.VISIBLE);
                holder.loadProgress.setText(" 0 %");
            }

            Config config = Config.defaultConfig();

            holder.photoView.loadImage(uri, config, new PipelineView.ImageLoadListener() {
                @Override
                public void onFailure() {
                    // A failure still reveals the view and removes the progress label, so a page
                    // that started INVISIBLE does not stay blank.
                    if (holder.photoView.getVisibility() != View.VISIBLE) {
                        holder.photoView.setVisibility(View.VISIBLE);
                    }
                    holder.loadProgress.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(Drawable drawable) {
                    if (holder.photoView.getVisibility() != View.VISIBLE) {
                        holder.photoView.setVisibility(View.VISIBLE);
                    }
                    holder.loadProgress.setVisibility(View.GONE);
                    // Only bitmap drawables get a scale type chosen here; other drawables keep the
                    // view's current scale type.
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        // The choice waits for the next global layout so the view's width is
                        // known; the listener removes itself at the end, so it runs once.
                        holder.photoView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                    int bw = bitmap.getWidth();
                                    int bh = bitmap.getHeight();

                                    // vw takes the bitmap width, so the test below divides height
                                    // by width in integer arithmetic, and the zero check avoids
                                    // dividing by zero; a 300 x 950 bitmap gives 950 / 300 = 3 and
                                    // is center-cropped, while 300 x 890 gives 2 and is
                                    // fit-centered.
                                    int vw = bw;

                                    // images at least three times taller than wide are center-cropped
                                    if (vw != 0 && (bh / vw) >= 3 && adjustPictureSize) {
                                        holder.photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        // The offset is the view width in dip times the image's
                                        // height-to-width ratio; a 360 dip wide view showing a 300
                                        // x 1200 bitmap gets 360 * 1200 / 300 = 1440.
                                        float w = DisplayUtils.pxToDip(mContext, holder.photoView.getWidth()) * bh / bw;
                                        holder.photoView.setVerticalOffset(w);
                                    } else {
                                        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                    holder.photoView.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                }
                        });
                    }
                    // Only animated images are recorded in loadStates, so isLoaded stays false for
                    // still images even after they load.
                    if (holder.photoView.isAnimated()) {
                        holder.photoView.playAnimation();
                        loadStates.put(position, 1);
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // The fraction is scaled by 100 and truncated, so 0.457 is shown as " 45%".
                    int p = (int) (progress * 100);
                    holder.loadProgress.setText(" " + p + "%");
                }
            });
        }
    }

    /**
     * Returns true only when the position holds state 1; unknown positions, including destroyed
     * pages, give false.
     */
    public boolean isLoaded(int position) {
        boolean loaded = false;
        Integer imageStype = loadStates.get(position);
        if (imageStype != null) {
            loaded = 1 == imageStype;
        }
        return loaded;
    }

    /**
     * Read inside each later onGlobalLayout callback, so it also affects already-started loads
     * whose layout pass has not yet run.
     */
    public void setAdjustPictureSize(boolean adjustPictureSize) {
        this.adjustPictureSize = adjustPictureSize;
    }
}
