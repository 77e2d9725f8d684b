package com.welvavan.module;

/**
 * An upgrade found for an installed app: the game of the newer version, its release notes, and
 * whether the user ignores it (ignore 1).
 */
public class UpgradeDbInfo extends GameInfo {
    public String releaseNotes;
    public int ignore;

    /**
     * The game to download for the upgrade.
     */
    public static GameInfo getInfo(UpgradeDbInfo info) {
        return info;
    }
}
