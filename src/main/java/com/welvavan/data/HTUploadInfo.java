package com.welvavan.data;

/**
 * An uploaded picture as the server keeps it: its file id and its address.
 */
public class HTUploadInfo {
    public String fid;
    public String url;

    public String getFid() {
        return fid;
    }

    public String getUrl() {
        return url;
    }
}
