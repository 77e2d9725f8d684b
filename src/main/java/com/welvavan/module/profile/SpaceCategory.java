package com.welvavan.module.profile;

/**
 * A category of space styles: its id and name.
 */
public class SpaceCategory {
    public long id;
    public String typeName;
}
