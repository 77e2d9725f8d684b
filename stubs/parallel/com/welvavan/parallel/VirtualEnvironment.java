// Stand-in for the virtual-app engine com.welvavan.parallel (records installs, launches by launch intent).
package com.welvavan.parallel;

/** What the device offers the engine. */
public class VirtualEnvironment {

    /**
     * The stand-in engine hosts an app by starting the package's launch intent, which every
     * device supports.
     */
    public static boolean isSupported() {
        return true;
    }
}
