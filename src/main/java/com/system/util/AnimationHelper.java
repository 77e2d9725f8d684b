/*
 * Fades a view in or out with alpha animations. Showing makes the view visible before its fade
 * starts; hiding leaves it in the layout until the fade ends.
 */
package com.system.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view in or out.
 */
public class AnimationHelper {

    public void showWithAnimation(View view, long duration, long delay) {
        // Set before the animation starts, because an animation on a view that is not visible is
        // not drawn.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation a = new AlphaAnimation(0f, 1f);
        a.setDuration(duration);
        a.setStartOffset(delay);
        view.startAnimation(a);
    }

    public void hideWithAnimation(final View view, long duration, long delay) {
        AlphaAnimation a = new AlphaAnimation(1f, 0f);
        a.setDuration(duration);
        a.setStartOffset(delay);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set only when the fade ends, so the view stays visible while it fades and then
                // gives up its space in the layout.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(a);
    }
}
