package com.welvavan.module.game;

import com.welvavan.module.SimpleBaseInfo;

/**
 * Reply to the check of the current user's booking of an app.
 */
public class CheckSubscribeInfo extends SimpleBaseInfo {
}
