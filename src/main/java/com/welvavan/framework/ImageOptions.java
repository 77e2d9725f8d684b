/*
 * Holds start-up options in a value that cannot be changed once built: callers chain the Builder's
 * setters and call build(), which copies each builder field into a final field here. Any setter
 * not called leaves its field null. Other readers, such as Config.defaultConfig, CrashReporter and
 * PaintView, check for null before using the options or their providers.
 */
package com.welvavan.framework;

import android.content.Context;

import com.welvavan.framework.base.utils.ValueProvider;

/**
 * Start-up options of the framework: the application context, the app's folder and sub folder
 * under the storage root, and the providers of the default placeholder image, error image and
 * image brightness offset used by the image views.
 */
public class ImageOptions {
    private final Context context;
    private final String folder;
    private final String subFolder;
    /**
     * Providers rather than plain ids, so each reader calls get() at the time of use and picks up
     * the app's current default image or brightness, not the one in place at start-up.
     */
    private final ValueProvider<Integer> placeholder;
    private final ValueProvider<Integer> errorImage;
    private final ValueProvider<Integer> brightness;

    /**
     * Only build() calls this, and it copies the builder's values at that moment. Later setter
     * calls on the same builder do not change options that are already built.
     */
    private ImageOptions(Builder builder) {
        this.context = builder.context;
        this.folder = builder.folder;
        this.subFolder = builder.subFolder;
        this.placeholder = builder.placeholder;
        this.errorImage = builder.errorImage;
        this.brightness = builder.brightness;
    }

    public Context getContext() {
        return context;
    }

    public String getFolder() {
        return folder;
    }

    public String getSubFolder() {
        return subFolder;
    }

    public ValueProvider<Integer> getPlaceholder() {
        return placeholder;
    }

    public ValueProvider<Integer> getErrorImage() {
        return errorImage;
    }

    public ValueProvider<Integer> getBrightness() {
        return brightness;
    }

    public static class Builder {
        private Context context;
        private String folder;
        private String subFolder;
        private ValueProvider<Integer> placeholder;
        private ValueProvider<Integer> errorImage;
        private ValueProvider<Integer> brightness;

        public static Builder builder() {
            return new Builder();
        }

        public Builder setContext(Context context) {
            // Keeps the application context whenever there is one, so options held for the whole
            // process do not keep an activity alive. A null context throws here.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return this;
        }

        public Builder setFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder setSubFolder(String subFolder) {
            this.subFolder = subFolder;
            return this;
        }

        public Builder setPlaceholder(ValueProvider<Integer> placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setErrorImage(ValueProvider<Integer> errorImage) {
            this.errorImage = errorImage;
            return this;
        }

        public Builder setBrightness(ValueProvider<Integer> brightness) {
            this.brightness = brightness;
            return this;
        }

        /**
         * Checks no field, so a missing context or folder shows up only when a reader uses it.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
