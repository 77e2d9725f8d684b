package com.welvavan.data;

/**
 * The push cloud id and what it has been bound to, kept as JSON by
 * AppPreferences.setCloudIdInfo.
 */
public class CloudIdInfo {
    /**
     * The id the push client gave this device.
     */
    public String cloudId;
    /**
     * The cloud id the server last bound this device to, or null.
     */
    public String boundCloudId;
    /**
     * The user the server last bound to this device, or 0.
     */
    public long boundUserId;
}
