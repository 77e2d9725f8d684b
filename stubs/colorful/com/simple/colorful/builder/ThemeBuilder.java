// Stand-in for the outside theme library com.simple.colorful (day/night themes).
package com.simple.colorful.builder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.simple.colorful.ThemeAware;
import com.simple.colorful.setter.AttrSetter;
import com.simple.colorful.setter.ViewSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects view/attribute setters for one screen and applies the current theme's attribute
 * values to them. Views named by id are looked up under the root (a fragment's view, or the
 * activity's window) each time the theme is applied.
 */
public class ThemeBuilder {
    private final Activity activity;
    private final View root;
    private final List<ViewSetter> setters = new ArrayList<ViewSetter>();
    private final List<ThemeAware> themeViews = new ArrayList<ThemeAware>();

    public ThemeBuilder(Activity activity) {
        this.activity = activity;
        this.root = null;
    }

    public ThemeBuilder(View root) {
        this.activity = null;
        this.root = root;
    }

    public ThemeBuilder setBackgroundColor(View view, int attr) {
        return addSetter(new AttrSetter(view, attr, AttrSetter.BACKGROUND_COLOR, 0));
    }

    public ThemeBuilder setBackgroundColor(int viewId, int attr) {
        return addSetter(new AttrSetter(viewId, attr, AttrSetter.BACKGROUND_COLOR, 0));
    }

    public ThemeBuilder setBackgroundDrawable(View view, int attr) {
        return addSetter(new AttrSetter(view, attr, AttrSetter.BACKGROUND_DRAWABLE, 0));
    }

    public ThemeBuilder setBackgroundDrawable(int viewId, int attr) {
        return addSetter(new AttrSetter(viewId, attr, AttrSetter.BACKGROUND_DRAWABLE, 0));
    }

    public ThemeBuilder setTextColor(View view, int attr) {
        return addSetter(new AttrSetter(view, attr, AttrSetter.TEXT_COLOR, 0));
    }

    public ThemeBuilder setTextColor(int viewId, int attr) {
        return addSetter(new AttrSetter(viewId, attr, AttrSetter.TEXT_COLOR, 0));
    }

    public ThemeBuilder setImageDrawable(ImageView view, int attr) {
        return addSetter(new AttrSetter(view, attr, AttrSetter.IMAGE_DRAWABLE, 0));
    }

    public ThemeBuilder setImageDrawable(int viewId, int attr) {
        return addSetter(new AttrSetter(viewId, attr, AttrSetter.IMAGE_DRAWABLE, 0));
    }

    /** position: 0 top, 1 left, 2 right, 3 bottom. */
    public ThemeBuilder setCompoundDrawable(TextView view, int attr, int position) {
        return addSetter(new AttrSetter(view, attr, AttrSetter.COMPOUND_DRAWABLE, position));
    }

    /** position: 0 top, 1 left, 2 right, 3 bottom. */
    public ThemeBuilder setCompoundDrawable(int viewId, int attr, int position) {
        return addSetter(new AttrSetter(viewId, attr, AttrSetter.COMPOUND_DRAWABLE, position));
    }

    public ThemeBuilder setButtonDrawable(int viewId, int attr) {
        return addSetter(new AttrSetter(viewId, attr, AttrSetter.BUTTON_DRAWABLE, 0));
    }

    /** The attribute is an integer brightness added to the image's colours. */
    public ThemeBuilder setBrightness(int viewId, int attr) {
        return addSetter(new AttrSetter(viewId, attr, AttrSetter.BRIGHTNESS, 0));
    }

    public ThemeBuilder addSetter(ViewSetter setter) {
        setters.add(setter);
        return this;
    }

    /** The view registers its setters now and repaints itself on every apply. */
    public ThemeBuilder addThemeView(ThemeAware view) {
        themeViews.add(view);
        view.buildTheme(this);
        return this;
    }

    /** Applies the current theme's values to every collected setter and theme view. */
    public void apply() {
        View base = root != null ? root : activity.getWindow().getDecorView();
        for (ViewSetter setter : setters) {
            setter.apply(base);
        }
        for (ThemeAware view : themeViews) {
            view.applyTheme();
        }
    }
}
