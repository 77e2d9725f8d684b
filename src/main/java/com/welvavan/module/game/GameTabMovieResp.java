package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * Reply to the movie tab request.
 */
public class GameTabMovieResp extends SimpleBaseInfo {
}
