package com.welvavan.framework;

/**
 * Events class for framework-wide events (for example 270, the smart-download notice, which carries
 * whether Wi-Fi is available). Handlers register under it with EventNotifyCenter.add.
 */
public final class FrameworkEvents {
    private FrameworkEvents() {
    }
}
