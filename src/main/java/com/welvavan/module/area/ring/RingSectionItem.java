package com.welvavan.module.area.ring;

/**
 * A non-ring row of the rings home list: position 0 is a section's header image (iconOrTypeId a
 * drawable), 1 its load-more row (title the text, iconOrTypeId the section's type id).
 */
public class RingSectionItem {
    public int position;
    public String title;
    public int iconOrTypeId;

    public RingSectionItem(int position, String title, int iconOrTypeId) {
        this.position = position;
        this.title = title;
        this.iconOrTypeId = iconOrTypeId;
    }
}
