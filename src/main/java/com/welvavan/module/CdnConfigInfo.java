package com.welvavan.module;

/**
 * CDN settings from the server. speedLimited is 1 when downloads from the CDN are to be
 * throttled.
 */
public class CdnConfigInfo {
    public int speedLimited;

    @Override
    public String toString() {
        return "CdnConfigInfo{speedLimited=" + speedLimited + '}';
    }
}
