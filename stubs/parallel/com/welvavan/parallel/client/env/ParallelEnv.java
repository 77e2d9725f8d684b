// Stand-in for the virtual-app engine com.welvavan.parallel (records installs, launches by launch intent).
package com.welvavan.parallel.client.env;

/** Log file names, tags and line prefixes of the main process and of the engine's process. */
public class ParallelEnv {
    public static final String MAIN_LOG_NAME = "main";
    public static final String MAIN_LOG_TAG = "Main";
    public static final String MAIN_LOG_PREFIX = "main";
    public static final String PARALLEL_LOG_NAME = "parallel";
    public static final String PARALLEL_LOG_TAG = "Parallel";
    public static final String PARALLEL_LOG_PREFIX = "parallel";
}
