package com.welvavan.image.pipeline.core;

import com.welvavan.ImageLoader;
import com.welvavan.image.base.binaryresource.BinaryResource;
import com.welvavan.image.base.binaryresource.FileBinaryResource;
import com.welvavan.image.base.cache.common.CacheKey;

import java.io.File;

/**
 * Holds the image pipeline and the main disk cache, where ImageLoader keeps downloaded images.
 */
public class ImagePipelineFactory {

    private static final ImagePipelineFactory instance = new ImagePipelineFactory();

    private final ImagePipeline imagePipeline = new ImagePipeline();

    private final DiskCache mainDiskCache = new DiskCache();

    public static ImagePipelineFactory getInstance() {
        return instance;
    }

    public ImagePipeline getImagePipeline() {
        return imagePipeline;
    }

    public DiskCache getMainDiskCache() {
        return mainDiskCache;
    }

    /**
     * The downloaded images, by cache key.
     */
    public static class DiskCache {

        /**
         * The cached file of the key, or null when the image was not downloaded yet.
         */
        public BinaryResource getResource(CacheKey key) {
            File file = ImageLoader.getInstance().getDiskCacheFile(key.getUriString());
            return file.exists() ? new FileBinaryResource(file) : null;
        }
    }
}
