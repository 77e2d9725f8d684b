package com.welvavan.module.area.ring;

/**
 * A ringtone: its id, name and short introduction.
 */
public class RingInfo {
    public long id;
    public String name;
    public String intro;
}
