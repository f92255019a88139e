package com.transsion.gamecore;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.transsion.gamecore";
  public static final String BUILD_TYPE = "publishRelease";
  public static final boolean LOGGABLE = false;
  public static final boolean DEBUG = false;
}
