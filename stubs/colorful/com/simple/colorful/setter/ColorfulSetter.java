// Stand-in for the outside theme library com.simple.colorful (day/night themes).
package com.simple.colorful.setter;

import android.view.View;
import android.view.ViewGroup;

import com.simple.colorful.Themeable;

import java.util.ArrayList;
import java.util.List;

/**
 * Themes the rows of a list or other view group: each child setter is applied to every child
 * currently shown, by the child view id inside the row. A Themeable adapter adds its row setters
 * the first time the theme is applied.
 */
public class ColorfulSetter extends ViewSetter {
    private final List<ViewSetter> childSetters = new ArrayList<ViewSetter>();
    private Themeable adapter;

    public ColorfulSetter(View view) {
        super(view, 0);
    }

    public ColorfulSetter setAdapter(Themeable adapter) {
        this.adapter = adapter;
        return this;
    }

    public ColorfulSetter setBackgroundColor(int childId, int attr) {
        return addChild(new AttrSetter(childId, attr, AttrSetter.BACKGROUND_COLOR, 0));
    }

    public ColorfulSetter setBackgroundDrawable(int childId, int attr) {
        return addChild(new AttrSetter(childId, attr, AttrSetter.BACKGROUND_DRAWABLE, 0));
    }

    public ColorfulSetter setTextColor(int childId, int attr) {
        return addChild(new AttrSetter(childId, attr, AttrSetter.TEXT_COLOR, 0));
    }

    /** position: 0 top, 1 left, 2 right, 3 bottom. */
    public ColorfulSetter setCompoundDrawable(int childId, int attr, int position) {
        return addChild(new AttrSetter(childId, attr, AttrSetter.COMPOUND_DRAWABLE, position));
    }

    public ColorfulSetter setBrightness(int childId, int attr) {
        return addChild(new AttrSetter(childId, attr, AttrSetter.BRIGHTNESS, 0));
    }

    private ColorfulSetter addChild(ViewSetter setter) {
        childSetters.add(setter);
        return this;
    }

    @Override
    protected void setValue(View target) {
        if (adapter != null) {
            adapter.applyTheme(this);
            adapter = null;
        }
        if (!(target instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) target;
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            for (ViewSetter setter : childSetters) {
                setter.apply(row);
            }
        }
    }
}
