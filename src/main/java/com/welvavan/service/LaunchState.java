package com.welvavan.service;

/**
 * How the app was launched this time.
 */
public class LaunchState {
    /**
     * Set when the launcher intent asked for the root launch ("rootFlag" 0).
     */
    public static boolean launchedFromRoot = false;
}
