package com.peldavo.nplayer.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String LIBRARY_PACKAGE_NAME = "com.peldavo.nplayer.core";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "cdn";
  public static final boolean USE_NPLAYER_CONFIG = true;
  public static final boolean USE_SYSTEM_POPUP = false;
  public static final boolean CDN = true;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
