package com.welvavan.widget.photoView;

import android.view.View;

/**
 * Listeners of a {@link PhotoView}.
 */
public class PhotoViewListeners {

    /**
     * A single tap on the view, at x, y in the view's coordinates.
     */
    public interface ViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
