package com.welvavan.gametools;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvavan.gametools";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tool_tencent";
  public static final int VERSION_CODE = 258;
  public static final String VERSION_NAME = "3.5.1.91.1";
}
