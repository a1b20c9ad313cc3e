package com.vallenex.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.vallenex.android";
  public static final boolean DEBUG = false;
  public static final int BUILD_TIME_SECONDS = 1741619218;
  public static final String BUILD_DATE_TIME = "2025-03-10 15:06:58";
  public static final String BUILD_TYPE = "release";
}
