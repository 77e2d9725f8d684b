// Stand-in for the outside theme library com.simple.colorful (day/night themes).
package com.simple.colorful.setter;

import android.view.View;

/**
 * Gives one view one theme attribute's value. The view is given directly or by id; an id is
 * looked up under the root passed to apply.
 */
public abstract class ViewSetter {
    protected final View view;
    protected final int viewId;
    protected final int attr;

    public ViewSetter(View view, int attr) {
        this.view = view;
        this.viewId = 0;
        this.attr = attr;
    }

    public ViewSetter(int viewId, int attr) {
        this.view = null;
        this.viewId = viewId;
        this.attr = attr;
    }

    /** Applies the value of the view's current theme; a view that is not found is skipped. */
    public void apply(View root) {
        View target = view;
        if (target == null && root != null) {
            target = root.findViewById(viewId);
        }
        if (target != null) {
            setValue(target);
        }
    }

    protected abstract void setValue(View target);
}
