package com.welvavan.module.profile;

import com.welvavan.module.SimpleBaseInfo;

/**
 * How many free nick changes the signed-in user has left; with none, a change costs credits.
 */
public class NickChangeNumInfo extends SimpleBaseInfo {
    public int num;

    public boolean isFree() {
        return num > 0;
    }
}
