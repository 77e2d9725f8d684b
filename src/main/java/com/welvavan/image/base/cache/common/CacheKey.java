package com.welvavan.image.base.cache.common;

/**
 * The key of an image in the caches: its address.
 */
public class CacheKey {

    final String uri;

    public CacheKey(String uri) {
        this.uri = uri;
    }

    public String getUriString() {
        return uri;
    }
}
