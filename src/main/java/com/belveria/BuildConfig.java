package com.belveria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvelin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "belveria";
  public static final int VERSION_CODE = 120002;
  public static final String VERSION_NAME = "12.0.2";
  public static final Integer PUBLISH_GOOGLE = 0;
  public static final String DEFAULT_FORCED_SERVER = "";
}
