package com.welvavan.image.core.common.util;

import android.net.Uri;

import com.welvavan.framework.base.utils.CollectionUtils;

import java.io.File;

/**
 * Image address helpers.
 */
public class ImageUtils {

    /**
     * The image at path as a Uri: an address with a scheme (http://…, file://…) is parsed as
     * is, a plain path becomes a file Uri. Null for an empty path.
     */
    public static Uri toImageUri(String path) {
        if (CollectionUtils.isEmpty(path)) {
            return null;
        }
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
