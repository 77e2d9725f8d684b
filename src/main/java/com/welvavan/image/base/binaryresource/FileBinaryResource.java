package com.welvavan.image.base.binaryresource;

import java.io.File;

/**
 * A disk cache entry kept in a file.
 */
public class FileBinaryResource implements BinaryResource {

    private final File file;

    public FileBinaryResource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
