package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * The forum rules tip (TopicModule.requestBbsRegulationTipInfo).
 */
public class BbsRegulationInfo extends BaseInfo {
    /**
     * 1 while the board rules are to be shown before posting.
     */
    public int showTip;
    public String announceText;

    public boolean isShowBbsRegulationTip() {
        return showTip == 1;
    }
}
