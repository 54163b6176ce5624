package com.calsato;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.example.mpp.newsapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "newsApp";
  public static final int VERSION_CODE = 301807295;
  public static final String VERSION_NAME = "2.7.0";
  // Fields from product flavor: newsApp
  public static final String skin = "https://config.example/master_config.json";
}
