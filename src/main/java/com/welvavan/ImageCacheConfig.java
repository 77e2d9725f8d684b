/*
 * Holds the ImageLoader settings, built through a Builder. create takes the context, the chained
 * setters record values, and build copies them into final fields. A value never set stays null;
 * with no decoder, ImageLoader decodes local files with BitmapFactory alone.
 */
package com.welvavan;

import android.content.Context;

/**
 * Settings of the {@link ImageLoader}: where downloaded images are kept on disk and the decoder
 * tried first for local files.
 */
public class ImageCacheConfig {
    private final Context context;
    private final String diskCachePath;
    private final BitmapLoader decoder;

    /**
     * Copies the builder's fields, so later setter calls on the same builder do not change a
     * config already built.
     */
    private ImageCacheConfig(Builder builder) {
        this.context = builder.context;
        this.diskCachePath = builder.diskCachePath;
        this.decoder = builder.decoder;
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public String getDiskCachePath() {
        return diskCachePath;
    }

    public BitmapLoader getDecoder() {
        return decoder;
    }

    public static class Builder {
        private final Context context;
        private String diskCachePath;
        private BitmapLoader decoder;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setDiskCachePath(String path) {
            this.diskCachePath = path;
            return this;
        }

        public Builder setDecoder(BitmapLoader decoder) {
            this.decoder = decoder;
            return this;
        }

        public ImageCacheConfig build() {
            return new ImageCacheConfig(this);
        }
    }
}
