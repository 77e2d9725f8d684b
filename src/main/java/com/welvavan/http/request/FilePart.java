package com.welvavan.http.request;

import java.io.File;

/**
 * A multipart entry that uploads a file. The value of the part is the file name sent to the
 * server.
 */
public class FilePart extends MultiPart {

    final File file;

    public FilePart(String key, String name, File file) {
        super(key, name);
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
