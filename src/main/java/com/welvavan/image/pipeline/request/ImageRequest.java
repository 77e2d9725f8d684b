package com.welvavan.image.pipeline.request;

import android.net.Uri;

/**
 * A request for the image at an address.
 */
public class ImageRequest {

    private final Uri uri;

    private ImageRequest(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequest fromUrl(String url) {
        return new ImageRequest(Uri.parse(url));
    }

    public Uri getSourceUri() {
        return uri;
    }
}
