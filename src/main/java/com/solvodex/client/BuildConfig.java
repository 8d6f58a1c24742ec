/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.solvodex.client;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvodex.client";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 293;
  public static final String VERSION_NAME = "2.5.0";
}
