package com.welvavan.module.profile;

/**
 * Marker for the profile events sent through EventNotifyCenter: 1 a space style was applied
 * (the ProfileSpaceStyle).
 */
public class ProfileEvents {
}
