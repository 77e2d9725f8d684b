package com.welvavan.utils;

import android.media.MediaScannerConnection;

import com.welvavan.framework.ApplicationHolder;

/**
 * Hands saved files to the system media scanner, so the gallery shows them.
 */
public class MediaScannerHelper {

    private static final MediaScannerHelper instance = new MediaScannerHelper();

    public static MediaScannerHelper getInstance() {
        return instance;
    }

    public void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(ApplicationHolder.getInstance().getAppContext(),
                new String[]{path}, new String[]{mimeType}, null);
    }
}
