package com.welvavan.module.home;

import com.welvavan.module.SimpleBaseInfo;

/**
 * Tool configuration: where to fetch the native libraries for each CPU family (with their MD5
 * sums), and newUpdate, 1 when the app should use the new update check.
 */
public class ConfigInfo extends SimpleBaseInfo {
    public String x86SoUrl;
    public String x86SoMd5;
    public String armSoUrl;
    public String armSoMd5;
    public int newUpdate;
}
