package com.welvavan.widget.scrollable;

/**
 * A fixed time, in ms, for the settling scroll of a {@link ScrollableLayout} after a drag.
 */
public class SimpleCloseUpIdleAnimationTime {
    private final long duration;

    public SimpleCloseUpIdleAnimationTime(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
