package com.lordavia.rhythmicprogrammer;

/**
 * Build configuration constants.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lordavia.beatlooper.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencentProd";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "3.2.5";
  public static final String CHANNEL = "tencent";
  public static final String SERVER_ENV = "prod";
  public static final String SERVER_URL = "http://server.example";
  public static final String MODE = "prod";
  public static final String PRO_APPLICATION_ID = "com.lordavia.beatlooper.pro";
}
