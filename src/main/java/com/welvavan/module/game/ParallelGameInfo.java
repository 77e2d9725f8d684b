package com.welvavan.module.game;

/**
 * A game to be run inside the parallel (virtual app) engine: the game's package, the plugin
 * package that hosts it with its version and name, and the next intent to open once it runs.
 */
public class ParallelGameInfo {
    private final String packageName;
    private final String pluginPackageName;
    private final int pluginVersionCode;
    private final String pluginAppName;
    private final String nextIntent;

    public ParallelGameInfo(String packageName, String pluginPackageName, int pluginVersionCode,
                            String pluginAppName, String nextIntent) {
        this.packageName = packageName;
        this.pluginPackageName = pluginPackageName;
        this.pluginVersionCode = pluginVersionCode;
        this.pluginAppName = pluginAppName;
        this.nextIntent = nextIntent;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPluginPackageName() {
        return pluginPackageName;
    }

    public int getPluginVersionCode() {
        return pluginVersionCode;
    }

    public String getPluginAppName() {
        return pluginAppName;
    }

    public String getNextIntent() {
        return nextIntent;
    }
}
