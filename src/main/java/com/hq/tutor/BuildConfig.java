package com.hq.tutor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.hq.tutor";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.3.8";
  // Field from default config.
  public static final int VERSION_CODE = 22;
}
