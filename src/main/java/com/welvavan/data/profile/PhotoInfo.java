package com.welvavan.data.profile;

/**
 * A picture of a user's photo wall: id and url once on the server (fid is its uploaded file id),
 * or the local file picked for it (editedLocalPath once cropped) before the upload.
 */
public class PhotoInfo {
    public long id;
    public String url;
    public String fid;
    public String localPath;
    public String editedLocalPath;

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFid() {
        return fid;
    }
}
