package com.telratec.m;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telratec.m";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "r";
  public static final int VERSION_CODE = 300344;
  public static final String VERSION_NAME = "3.4.4";
}
