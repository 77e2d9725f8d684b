package com.welvavan.resource;

import com.welvavan.module.area.ring.RingInfo;

/**
 * Told when a ring's download cannot start or fails.
 */
public interface ResourceErrorListener {
    void onError(RingInfo info);
}
