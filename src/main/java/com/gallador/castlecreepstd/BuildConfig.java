package com.gallador.castlecreepstd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.gallador.castlecreepstd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "deploy";
  public static final int VERSION_CODE = 1788443075;
  public static final String VERSION_NAME = "1.50.5";
}
