package com.welvavan.framework.base.image;

import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.ImageOptions;

/**
 * Per-load settings of a {@link PipelineView}.
 */
public class Config {

    /**
     * Server-side sizes of an image: the server answers the image address followed by the
     * suffix with a copy scaled to that size.
     */
    public enum NetFormat {
        FORMAT_80("_80x80.jpeg"),
        FORMAT_160("_160x160.jpeg");

        private final String suffix;

        NetFormat(String suffix) {
            this.suffix = suffix;
        }

        /**
         * The address of the image in this format.
         */
        public String apply(String url) {
            return url + suffix;
        }
    }

    /**
     * Drawable shown while the image loads; 0 for none.
     */
    public int placeHolder;

    /**
     * Drawable shown when the load fails; 0 for none.
     */
    public int errorHolder;

    /**
     * A config whose error image is the app's current default error image.
     */
    public static Config defaultConfig() {
        Config config = new Config();
        ImageOptions options = ApplicationHolder.getInstance().getImageOptions();
        if (options != null && options.getErrorImage() != null) {
            config.errorHolder = options.getErrorImage().get();
        }
        return config;
    }
}
