package com.welvavan.framework.base.utils;

import android.net.Uri;

/**
 * Turns the image addresses that the server sends into what the image views load.
 */
public class ImageUrlUtils {

    /**
     * The address as a Uri, or null when it is empty.
     */
    public static Uri parseUrl(String url) {
        return CollectionUtils.isEmpty(url) ? null : Uri.parse(url.trim());
    }

    public static Uri parseUri(String url) {
        return parseUrl(url);
    }

    public static Uri toUri(String url) {
        return parseUrl(url);
    }

    /**
     * The address trimmed of surrounding white space, or null when it is empty.
     */
    public static String getImageUrl(String url) {
        return CollectionUtils.isEmpty(url) ? null : url.trim();
    }

    /**
     * Whether uri is an http or https address.
     */
    public static boolean isNetworkUri(Uri uri) {
        return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
    }

    public static Uri fileToUri(java.io.File file) {
        return Uri.fromFile(file);
    }
}
