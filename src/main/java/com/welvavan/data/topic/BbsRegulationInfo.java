package com.welvavan.data.topic;

import com.welvavan.module.BaseInfo;

/**
 * The forum rules tip (TopicModule.requestBbsRegulationTipInfo).
 */
public class BbsRegulationInfo extends BaseInfo {
}
