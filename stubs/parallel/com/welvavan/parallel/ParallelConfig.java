// Stand-in for the virtual-app engine com.welvavan.parallel (records installs, launches by launch intent).
package com.welvavan.parallel;

/** Whether virtual apps are offered. */
public class ParallelConfig {

    /** Virtual apps are offered wherever the environment supports the engine. */
    public static boolean isEnabled() {
        return VirtualEnvironment.isSupported();
    }
}
