package com.welvavan.data;

/**
 * A medal a user wears on the profile page: its picture.
 */
public class Medal implements java.io.Serializable {
    public long id;
    public String title;
    public String url;

    public String getUrl() {
        return url;
    }
}
