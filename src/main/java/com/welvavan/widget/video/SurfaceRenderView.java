package com.welvavan.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface a video is drawn on. Its size follows the video size once known.
 */
public class SurfaceRenderView extends SurfaceView {

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the surface out at width x height pixels.
     */
    public void setVideoSize(int width, int height) {
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        requestLayout();
    }
}
