// Stand-in for the virtual-app engine com.welvavan.parallel (records installs, launches by launch intent).
package com.welvavan.parallel;

import java.io.FileInputStream;
import java.io.IOException;

/** Process checks for the engine. */
public class ParallelUtils {
    /** Suffix of the process name the engine runs its virtual apps in. */
    public static final String PARALLEL_PROCESS_SUFFIX = ":parallel";

    /** Whether games can run in the parallel space: the stand-in engine is always there. */
    public static boolean isParallelEnabled() {
        return true;
    }

    /** True only in the engine's own process; the main process is never it. */
    public static boolean isParallelProcess() {
        return processName().endsWith(PARALLEL_PROCESS_SUFFIX);
    }

    private static String processName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
