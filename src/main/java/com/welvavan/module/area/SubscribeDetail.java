package com.welvavan.module.area;

import com.welvavan.module.SimpleBaseInfo;

/**
 * Reply to the booking detail request of an app.
 */
public class SubscribeDetail extends SimpleBaseInfo {
}
