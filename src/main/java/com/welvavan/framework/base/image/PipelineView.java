package com.welvavan.framework.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvavan.ImageLoader;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.ImageOptions;
import com.welvavan.image.core.datasource.ImageDataSource;
import com.welvavan.image.core.datasource.ImageDataSubscriber;

import java.util.concurrent.Executor;

/**
 * An ImageView that loads its image from an address through the {@link ImageLoader}: the image
 * is fetched and decoded off the main thread and set on the main thread. Only the latest request
 * of the view is shown. Loaded images get the app's current brightness offset.
 */
public class PipelineView extends ImageView {

    /**
     * Outcome of one loadImage call, on the main thread.
     */
    public interface ImageLoadListener {
        void onProgress(float progress);

        void onSuccess(@NonNull Drawable drawable);

        void onFailure();
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    private Uri currentUri;

    public PipelineView(Context context) {
        super(context);
    }

    public PipelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PipelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads uri into this view. On failure the config's error image, if any, is shown. A null
     * uri fails at once. The listener may be null.
     */
    public void loadImage(final Uri uri, final Config config, final ImageLoadListener listener) {
        currentUri = uri;
        if (config != null && config.placeHolder != 0) {
            setImageResource(config.placeHolder);
        }
        if (uri == null) {
            showFailure(config, listener);
            return;
        }
        Bitmap cached = ImageLoader.getInstance().getCached(uri);
        if (cached != null) {
            showBitmap(cached, listener);
            return;
        }
        ImageLoader.getInstance().fetch(uri).subscribe(new ImageDataSubscriber() {
            @Override
            protected void onNewResultImpl(ImageDataSource dataSource) {
                if (isCurrent(uri)) {
                    showBitmap(dataSource.getResult(), listener);
                }
            }

            @Override
            protected void onFailureImpl(ImageDataSource dataSource) {
                if (isCurrent(uri)) {
                    showFailure(config, listener);
                }
            }
        }, mainExecutor);
    }

    /**
     * The drawable shown for a loaded bitmap.
     */
    protected Drawable createDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Whether the result of the load of uri is still wanted by this view.
     */
    protected boolean isCurrent(Uri uri) {
        return uri.equals(currentUri);
    }

    private void showBitmap(Bitmap bitmap, ImageLoadListener listener) {
        Drawable drawable = createDrawable(bitmap);
        setImageDrawable(drawable);
        applyBrightness();
        if (listener != null) {
            listener.onProgress(1f);
            listener.onSuccess(drawable);
        }
    }

    private void showFailure(Config config, ImageLoadListener listener) {
        if (config != null && config.errorHolder != 0) {
            setImageResource(config.errorHolder);
        }
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * Adds the app's brightness offset to red, green and blue (for example -50 in night mode); an
     * offset of 0 clears the filter.
     */
    private void applyBrightness() {
        ImageOptions options = ApplicationHolder.getInstance().getImageOptions();
        Integer brightness = options == null || options.getBrightness() == null ? null : options.getBrightness().get();
        setBrightness(brightness == null ? 0 : brightness);
    }

    /**
     * Adds the brightness offset to red, green and blue; 0 clears the filter.
     */
    public void setBrightness(int brightness) {
        if (brightness == 0) {
            clearColorFilter();
            return;
        }
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0
        });
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
