package com.welvavan.image.base.binaryresource;

/**
 * The bytes of an entry of the image disk cache.
 */
public interface BinaryResource {
}
