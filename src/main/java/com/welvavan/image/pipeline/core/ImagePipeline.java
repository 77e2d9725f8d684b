package com.welvavan.image.pipeline.core;

import com.welvavan.image.base.cache.common.CacheKey;
import com.welvavan.image.pipeline.request.ImageRequest;

/**
 * The app's image loading ({@link com.welvavan.ImageLoader}) seen by the screens that read its
 * caches.
 */
public class ImagePipeline {

    private final CacheKeyFactory cacheKeyFactory = new CacheKeyFactory();

    public CacheKeyFactory getCacheKeyFactory() {
        return cacheKeyFactory;
    }

    /**
     * Makes the cache keys of requests: an image is cached under its address.
     */
    public static class CacheKeyFactory {

        public CacheKey getEncodedCacheKey(ImageRequest request, Object callerContext) {
            return new CacheKey(request.getSourceUri().toString());
        }
    }
}
