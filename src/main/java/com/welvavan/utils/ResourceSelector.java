package com.welvavan.utils;

import com.welvavan.bbs.R;

/**
 * Picks the resources that depend on the build.
 */
public class ResourceSelector {

    /**
     * Title of the game manager screen; every build uses the same text.
     */
    public static int getGameManagerTitleRes() {
        return R.string.profile_game;
    }
}
