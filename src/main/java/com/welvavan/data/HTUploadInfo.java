package com.welvavan.data;

/**
 * An uploaded picture as the server keeps it: its file id and its address.
 */
public class HTUploadInfo {
    public String fid;
    public String url;
    /** For an animated picture, the address and file id of its animation. */
    public String gifUrl;
    public String gifFid;

    public String getFid() {
        return fid;
    }

    public String getUrl() {
        return url;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getGifFid() {
        return gifFid;
    }
}
