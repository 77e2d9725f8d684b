package com.welvavan.version;

import com.welvavan.module.SimpleBaseInfo;

/**
 * The newest version of this app as the version check reports it.
 */
public class VersionInfo extends SimpleBaseInfo {
    public int versioncode;
    public String versionname;
    /**
     * Package the version belongs to; only a version of the running package applies.
     */
    public String packname;
    /**
     * 0 for an update the user may take or leave.
     */
    public int updateType;
    /**
     * What is new, shown to the user.
     */
    public String message;
    /**
     * Where the installer is downloaded from.
     */
    public String address;
}
