// Stand-in for the virtual-app engine com.welvavan.parallel (records installs, launches by launch intent).
package com.welvavan.parallel.client.replace;

/** Set before the engine starts; the stand-in engine hooks nothing and only keeps them. */
public class HookFlags {
    public static boolean enableHook;
    public static boolean enableHookFallback;
}
