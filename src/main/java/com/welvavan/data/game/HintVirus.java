package com.welvavan.data.game;

import com.welvavan.module.BaseInfo;

/**
 * The server's hint about virus warnings on downloaded games, kept by HintVirusManager.
 */
public class HintVirus extends BaseInfo {
}
