// Stand-in for the outside theme library com.simple.colorful (day/night themes).
package com.simple.colorful.setter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.simple.colorful.ThemeUtils;

/**
 * The plain setters: background colour or drawable, text colour, image, compound drawable,
 * button drawable and image brightness.
 */
public class AttrSetter extends ViewSetter {
    public static final int BACKGROUND_COLOR = 0;
    public static final int BACKGROUND_DRAWABLE = 1;
    public static final int TEXT_COLOR = 2;
    public static final int IMAGE_DRAWABLE = 3;
    public static final int COMPOUND_DRAWABLE = 4;
    public static final int BUTTON_DRAWABLE = 5;
    public static final int BRIGHTNESS = 6;

    /** Compound drawable positions: 0 top, 1 left, 2 right, 3 bottom. */
    private final int kind;
    private final int position;

    public AttrSetter(View view, int attr, int kind, int position) {
        super(view, attr);
        this.kind = kind;
        this.position = position;
    }

    public AttrSetter(int viewId, int attr, int kind, int position) {
        super(viewId, attr);
        this.kind = kind;
        this.position = position;
    }

    @Override
    protected void setValue(View target) {
        switch (kind) {
            case BACKGROUND_COLOR:
                // A colour value is set as colour; a reference (drawable or selector) as resource.
                int resId = ThemeUtils.getAttrResId(target.getContext(), attr);
                if (resId != 0) {
                    target.setBackgroundResource(resId);
                } else {
                    target.setBackgroundColor(ThemeUtils.getColor(target.getContext(), attr));
                }
                break;
            case BACKGROUND_DRAWABLE:
                target.setBackgroundDrawable(ThemeUtils.getAttrDrawable(target.getContext(), attr));
                break;
            case TEXT_COLOR:
                if (target instanceof TextView) {
                    ((TextView) target).setTextColor(ThemeUtils.getColorStateList(target.getContext(), attr));
                }
                break;
            case IMAGE_DRAWABLE:
                if (target instanceof ImageView) {
                    ((ImageView) target).setImageDrawable(ThemeUtils.getAttrDrawable(target.getContext(), attr));
                }
                break;
            case COMPOUND_DRAWABLE:
                if (target instanceof TextView) {
                    Drawable d = ThemeUtils.getAttrDrawable(target.getContext(), attr);
                    ((TextView) target).setCompoundDrawablesWithIntrinsicBounds(position == 1 ? d : null,
                            position == 0 ? d : null, position == 2 ? d : null, position == 3 ? d : null);
                }
                break;
            case BUTTON_DRAWABLE:
                if (target instanceof CompoundButton) {
                    ((CompoundButton) target).setButtonDrawable(ThemeUtils.getAttrDrawable(target.getContext(), attr));
                }
                break;
            case BRIGHTNESS:
                if (target instanceof ImageView) {
                    setBrightness((ImageView) target, ThemeUtils.getAttrInt(target.getContext(), attr));
                }
                break;
            default:
                break;
        }
    }

    /** Adds the brightness to red, green and blue on the 0-255 scale; 0 clears the filter. */
    private static void setBrightness(ImageView imageView, int brightness) {
        if (brightness == 0) {
            imageView.clearColorFilter();
            return;
        }
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
