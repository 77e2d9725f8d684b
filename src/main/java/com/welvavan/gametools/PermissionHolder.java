/*
 * Gathers permission name strings as constants in a nested class: four platform permissions and
 * one permission defined under the app's own package for push receiving.
 */
package com.welvavan.gametools;

public final class PermissionHolder {
    public static final class Permissions {
        public static final String CREATE_USERS = "android.permission.CREATE_USERS";
        public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
        public static final String MANAGE_USERS = "android.permission.MANAGE_USERS";
        public static final String MIPUSH_RECEIVE = "com.welvavan.gametools.permission.MIPUSH_RECEIVE";
    }
}
