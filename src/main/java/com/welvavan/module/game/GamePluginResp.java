package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * Reply to the plugin (archive) list request of a game. The whole reply is also kept in the
 * plugin preferences, one per package.
 */
public class GamePluginResp extends SimpleBaseInfo {
}
