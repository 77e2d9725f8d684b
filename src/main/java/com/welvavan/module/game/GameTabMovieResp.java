package com.welvavan.module.game;

import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;

import java.util.List;

/**
 * Reply to the movie tab request: the movie resources (GameInfo with the movie business type).
 */
public class GameTabMovieResp extends SimpleBaseInfo {
    public List<GameInfo> gameapps;
}
