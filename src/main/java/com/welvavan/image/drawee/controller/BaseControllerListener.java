package com.welvavan.image.drawee.controller;

import android.graphics.drawable.Animatable;

/**
 * Hears about a PaintView's image load; override what you need.
 */
public class BaseControllerListener {

    /**
     * The image has arrived and is shown. id: the image address; imageInfo: the drawable shown;
     * animatable: the drawable when it animates, else null.
     */
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
    }
}
