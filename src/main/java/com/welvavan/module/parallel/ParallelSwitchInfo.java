package com.welvavan.module.parallel;

import com.welvavan.module.SimpleBaseInfo;

/**
 * Whether the parallel (virtual app) engine is switched on: open is 1 when it is.
 */
public class ParallelSwitchInfo extends SimpleBaseInfo {
    public int open;
}
