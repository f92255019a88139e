package com.transsion.gamecore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.transsion.gamecore";
  public static final String BUILD_TYPE = "publishRelease";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.0.3.0";
  // Fields from build type: publishRelease
  public static final boolean LOGGABLE = false;
}
