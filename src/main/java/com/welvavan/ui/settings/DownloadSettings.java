package com.welvavan.ui.settings;

import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.utils.NetworkUtils;

/**
 * Whether resources (rings, upgrades) may be downloaded now.
 */
public class DownloadSettings {

    /**
     * True while the device has a network connection.
     */
    public static boolean isResourceDownloadEnabled() {
        return NetworkUtils.isConnected(ApplicationHolder.getInstance().getAppContext());
    }
}
