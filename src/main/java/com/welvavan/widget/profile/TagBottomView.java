/*
 * Builds a row of centred text labels, one for each tag of the given profile, with 6 dp padding on
 * every side, and hides the row when the profile gives no tags.
 */
package com.welvavan.widget.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.data.profile.ProfileInfo;
import com.welvavan.module.profile.UserTagItem;

/**
 * The row of a user's tags at the bottom of the profile page; hidden when the user has none.
 */
public class TagBottomView extends LinearLayout {

    public TagBottomView(Context context) {
        super(context);
    }

    public TagBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileInfo(ProfileInfo profileInfo) {
        // Clears the previous profile's labels so that repeated calls don't pile them up.
        removeAllViews();
        for (UserTagItem tag : profileInfo.getTags()) {
            TextView text = new TextView(getContext());
            text.setText(tag.title);
            text.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                    getResources().getDisplayMetrics());
            text.setPadding(padding, padding, padding, padding);
            addView(text);
        }
        // GONE rather than INVISIBLE, so an empty row takes no space.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }
}
