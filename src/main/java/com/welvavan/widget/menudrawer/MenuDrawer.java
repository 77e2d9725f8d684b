package com.welvavan.widget.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu over an activity's content. attach puts the drawer in the activity's content view:
 * the content container fills it, and the menu container lies over it at the position's edge,
 * shown only while the menu is open. A tap on the content beside an open menu closes it.
 */
public class MenuDrawer extends FrameLayout {
    /** How the menu shows: over the content. */
    public enum Type {
        OVERLAY
    }

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 8;

    private final FrameLayout contentContainer;
    private final FrameLayout menuContainer;
    private final View scrim;
    private int drawerState = STATE_CLOSED;

    private MenuDrawer(Context context, Position position) {
        super(context);
        contentContainer = new FrameLayout(context);
        contentContainer.setId(View.generateViewId());
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrim = new View(context);
        scrim.setBackgroundColor(0x66000000);
        scrim.setVisibility(GONE);
        scrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuContainer = new FrameLayout(context);
        menuContainer.setId(View.generateViewId());
        menuContainer.setClickable(true);
        menuContainer.setVisibility(GONE);
        addView(menuContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                position == Position.RIGHT ? Gravity.RIGHT : Gravity.LEFT));
    }

    public static MenuDrawer attach(Activity activity, Type type, Position position) {
        MenuDrawer drawer = new MenuDrawer(activity, position);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return drawer;
    }

    /** Fills the menu with the layout. */
    public void setMenuView(int layoutResId) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
    }

    /** The menu's width, in pixels. */
    public void setMenuSize(int size) {
        menuContainer.getLayoutParams().width = size;
        menuContainer.requestLayout();
    }

    public ViewGroup getMenuContainer() {
        return menuContainer;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void openMenu() {
        menuContainer.setVisibility(VISIBLE);
        scrim.setVisibility(VISIBLE);
        drawerState = STATE_OPEN;
    }

    public void closeMenu() {
        closeMenu(true);
    }

    /** Closes the menu; it shows no animation either way. */
    public void closeMenu(boolean animate) {
        menuContainer.setVisibility(GONE);
        scrim.setVisibility(GONE);
        drawerState = STATE_CLOSED;
    }

    /** STATE_CLOSED or STATE_OPEN. */
    public int getDrawerState() {
        return drawerState;
    }
}
