package com.welvavan.widget.picviewer.touchgallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.welvavan.widget.photoView.PhotoView;

/**
 * Widgets of the picture galleries.
 */
public class GalleryWidget {

    /**
     * A pager of pictures that remembers the photo view of its current page, so its adapter can
     * reset that page's zoom when the page changes.
     */
    public static class PreviewViewPager extends ViewPager {
        public PhotoView currentPhotoView;

        public PreviewViewPager(Context context) {
            super(context);
        }

        public PreviewViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
