package com.welvavan.resource;

import com.welvavan.module.GameInfo;
import com.welvavan.module.UpgradeDbInfo;

import java.io.File;
import java.util.List;

/**
 * What ResourceManager.submit reports about a game's request: the file is there, or a check
 * stopped the download. Each answer does nothing unless overridden.
 */
public abstract class ResourceCallback {

    public void onFileReady(GameInfo info, File file) {
    }

    public void onNetworkUnavailable(GameInfo info) {
    }

    public void onSpaceNotEnough(GameInfo info, long needSpace, long availableSpace) {
    }

    public void onNoWifi(GameInfo info, String msg) {
    }

    public void onPluginMissing(GameInfo info) {
    }

    /**
     * Storage permission is missing; return whether the download goes on without it.
     */
    public boolean onPermissionRequired(GameInfo info, String[] requestList) {
        return true;
    }

    /**
     * The game needs a newer Android than the device's.
     */
    public void onIncompatible(GameInfo info) {
    }

    /**
     * The upgrade has several versions (relativeMap of the request) to choose from.
     */
    public void onMultipleVersions(GameInfo info, List<UpgradeDbInfo> upgradeList) {
    }
}
