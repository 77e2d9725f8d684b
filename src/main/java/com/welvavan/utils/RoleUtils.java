package com.welvavan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.welvavan.bbs.R;
import com.simple.colorful.ThemeUtils;

/**
 * How a user's forum role shows next to the nickname. Role 0 is an ordinary user; any other
 * value is a staff role (moderator, admin ...).
 */
public class RoleUtils {

    /**
     * Shows the staff icon for a staff role and hides the icon for an ordinary user.
     */
    public static void setRoleIcon(ImageView icon, int role) {
        if (role != 0) {
            icon.setImageResource(R.drawable.ic_role_staff);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * The nickname colour: staff in the staff colour, women (gender 1) in the female colour,
     * everyone else in the theme's primary text colour.
     */
    public static int getNickColor(Context context, int role, int gender) {
        if (role != 0) {
            return context.getResources().getColor(R.color.nick_staff);
        }
        if (gender == 1) {
            return context.getResources().getColor(R.color.nick_female);
        }
        return ThemeUtils.getColor(context, android.R.attr.textColorPrimary);
    }

    /**
     * The small gender sign shown before the age: female for gender 1, male otherwise.
     */
    public static Drawable getGenderDrawable(Context context, int gender) {
        return context.getResources().getDrawable(gender == 1 ? R.drawable.ic_gender_female : R.drawable.ic_gender_male);
    }

    /**
     * The rounded box behind the gender sign and age, in the female or the male colour.
     */
    public static Drawable getGenderBackground(Context context, int gender) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(gender == 1 ? R.color.nick_female : R.color.gender_male));
        drawable.setCornerRadius(context.getResources().getDisplayMetrics().density * 2);
        return drawable;
    }
}
