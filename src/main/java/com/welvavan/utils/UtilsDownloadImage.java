package com.welvavan.utils;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.ImageLoader;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.image.core.datasource.ImageDataSubscriber;

import java.util.concurrent.Executor;

/**
 * Image fetching outside the image views, e.g. to have a picture in the caches before it is shown.
 */
public class UtilsDownloadImage {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    /**
     * Loads the image at url into the caches and reports the outcome to subscriber on the main
     * thread.
     */
    public static void fetchImage(String url, ImageDataSubscriber subscriber) {
        ImageLoader.getInstance().fetch(ImageUtils.toImageUri(url)).subscribe(subscriber, mainExecutor);
    }
}
