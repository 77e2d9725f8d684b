package com.welvavan.controller.stream.channel;

import com.welvavan.AppPaths;

/**
 * Where the download engine keeps files: each download link gets its own folder under the apk
 * folder, holding the downloaded file and whatever is unpacked from it.
 */
public class StreamPaths {

    public static String getDownloadDir(String url) {
        return AppPaths.getApkDir() + Integer.toHexString(url.hashCode());
    }
}
