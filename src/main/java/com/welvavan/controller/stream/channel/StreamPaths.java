package com.welvavan.controller.stream.channel;

import com.welvavan.controller.StorageSettings;

import java.io.File;

/**
 * Where the download engine keeps files: each download link gets its own folder under the chosen
 * download folder (StorageSettings' secondary path), holding the downloaded file and whatever is
 * unpacked from it.
 */
public class StreamPaths {

    public static String getDownloadDir(String url) {
        return StorageSettings.getInstance().getSecondaryPath() + File.separator + Integer.toHexString(url.hashCode());
    }
}
