package com.welvavan.module.parallel;

/**
 * An app installed inside the parallel (virtual app) engine.
 */
public class VirtualAppInfo {
    public String packageName;

    public VirtualAppInfo(String packageName) {
        this.packageName = packageName;
    }
}
