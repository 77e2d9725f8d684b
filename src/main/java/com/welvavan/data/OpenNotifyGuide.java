package com.welvavan.data;

import com.welvavan.module.BaseInfo;

/**
 * Server settings for the guide that asks the user to turn notifications on.
 */
public class OpenNotifyGuide extends BaseInfo {
    /**
     * 1 when the guide is on at all.
     */
    public int mainSwitch;
    /**
     * 1 when the guide may show on the home screen.
     */
    public int homeSwitch;
    /**
     * Days to wait before the guide shows again.
     */
    public int day;

    public boolean openMainSwitch() {
        return mainSwitch == 1;
    }

    public boolean openHomeSwitch() {
        return homeSwitch == 1;
    }
}
