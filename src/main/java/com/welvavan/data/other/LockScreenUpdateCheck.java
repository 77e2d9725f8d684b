package com.welvavan.data.other;

import com.welvavan.module.BaseInfo;

/**
 * Whether the server turns automatic updates of downloaded packages on.
 */
public class LockScreenUpdateCheck extends BaseInfo {
    /**
     * 1 when on.
     */
    public int isopen;

    public boolean isOpen() {
        return isopen == 1;
    }
}
