package com.welvavan.framework.base.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;

import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.ImageOptions;
import com.welvavan.image.drawee.controller.BaseControllerListener;

/**
 * An image view loaded with chained calls, for example
 * {@code view.uri(u).placeHolder(r).scaleType(t).load()}. The setters only record settings;
 * load() or display() starts the request: the placeholder is shown at once, the image replaces
 * it when it has arrived, and the error image when it fails. Placeholder and error image default
 * to the app's current ones from its {@link ImageOptions}.
 */
public class PaintView extends PipelineView {
    private Uri uri;
    private int placeHolder;
    private int errorHolder;
    private ScaleType scaleType;
    private int fadeDuration;
    private int cornerRadiusRes;
    private float cornerRadius;
    private boolean circle;
    private int borderWidth;
    private int borderColor = Color.WHITE;
    private Paint borderPaint;
    private Context context;
    private BaseControllerListener controllerListener;

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PaintView setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * The image at url in the given server-side size.
     */
    public PaintView setUri(String url, Config.NetFormat format) {
        this.uri = url == null ? null : Uri.parse(format.apply(url));
        return this;
    }

    public PaintView uri(Uri uri) {
        return setUri(uri);
    }

    public PaintView load(Uri uri) {
        return setUri(uri);
    }

    public PaintView load(String url, Config.NetFormat format) {
        return setUri(url, format);
    }

    public PaintView placeHolder(int resId) {
        this.placeHolder = resId;
        return this;
    }

    public PaintView setPlaceHolder(int resId) {
        return placeHolder(resId);
    }

    public PaintView placeholder(int resId) {
        return placeHolder(resId);
    }

    public PaintView errorHolder(int resId) {
        this.errorHolder = resId;
        return this;
    }

    public PaintView scaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /**
     * Fades the loaded image in over this many milliseconds.
     */
    public PaintView fadeDuration(int millis) {
        this.fadeDuration = millis;
        return this;
    }

    /**
     * Rounds the image's corners by the size of a dimension resource.
     */
    public PaintView setCornerRadius(int dimenRes) {
        this.cornerRadiusRes = dimenRes;
        return this;
    }

    /**
     * Rounds the image's corners by this many pixels.
     */
    public PaintView radius(float px) {
        this.cornerRadius = px;
        this.cornerRadiusRes = 0;
        return this;
    }

    /**
     * Crops the image to a circle.
     */
    public PaintView circle() {
        this.circle = true;
        return this;
    }

    /**
     * Draws a ring of this many pixels around a circular image, or a frame around any other, in
     * white unless border() gave another colour; 0 draws none.
     */
    public PaintView borderWidth(int px) {
        this.borderWidth = px;
        return this;
    }

    /**
     * Draws a ring (or frame) of this colour and width in pixels, as borderWidth does in white.
     */
    public PaintView border(int color, float px) {
        this.borderColor = color;
        this.borderWidth = Math.round(px);
        return this;
    }

    /**
     * Ties the load to a context: if it is an activity that is finishing when the image arrives,
     * the image is not set.
     */
    /**
     * Told when the image has arrived.
     */
    public PaintView listener(BaseControllerListener listener) {
        this.controllerListener = listener;
        return this;
    }

    public PaintView with(Context context) {
        this.context = context;
        return this;
    }

    public void display() {
        load();
    }

    /**
     * Starts loading with the recorded settings.
     */
    public void load() {
        ImageOptions options = ApplicationHolder.getInstance().getImageOptions();
        if (scaleType != null) {
            setScaleType(scaleType);
        }
        int placeholderRes = placeHolder;
        if (placeholderRes == 0 && options != null && options.getPlaceholder() != null) {
            placeholderRes = options.getPlaceholder().get();
        }
        if (placeholderRes != 0) {
            setImageResource(placeholderRes);
        }
        Config config = Config.defaultConfig();
        if (errorHolder != 0) {
            config.errorHolder = errorHolder;
        }
        loadImage(uri, config, new ImageLoadListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess(@NonNull Drawable drawable) {
                if (controllerListener != null) {
                    controllerListener.onFinalImageSet(String.valueOf(uri), drawable,
                            drawable instanceof Animatable ? (Animatable) drawable : null);
                }
                if (fadeDuration > 0) {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(fadeDuration).start();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    protected Drawable createDrawable(Bitmap bitmap) {
        if (!circle && cornerRadiusRes == 0 && cornerRadius <= 0) {
            return super.createDrawable(bitmap);
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        if (circle) {
            drawable.setCircular(true);
        } else {
            drawable.setCornerRadius(cornerRadiusRes != 0 ? getResources().getDimension(cornerRadiusRes) : cornerRadius);
        }
        return drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderWidth <= 0) {
            return;
        }
        if (borderPaint == null) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        float half = borderWidth / 2f;
        if (circle) {
            float radius = Math.min(getWidth(), getHeight()) / 2f - half;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
        } else {
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }

    @Override
    protected boolean isCurrent(Uri uri) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        return super.isCurrent(uri);
    }
}
