package com.pelvarex.zpclient;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvarex.zpclient";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.3";
  // Field from build type: release
  public static final String GIT_COMMIT_ID = "e1758cf";
}
