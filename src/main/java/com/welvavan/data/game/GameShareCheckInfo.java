package com.welvavan.data.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * Whether a game's detail page may offer sharing (and the favourite buttons beside it).
 */
public class GameShareCheckInfo extends SimpleBaseInfo {
    public int openShare;

    public boolean isOpenShare() {
        return openShare == 1;
    }
}
