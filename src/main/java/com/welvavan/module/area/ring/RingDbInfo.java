package com.welvavan.module.area.ring;

/**
 * A downloaded ring's row in the ring database: its download url, the local file and its name.
 */
public class RingDbInfo {
    public String url;
    public String path;
    public String name;
    public long time;
}
