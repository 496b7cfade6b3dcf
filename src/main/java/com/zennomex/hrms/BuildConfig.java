package com.zennomex.hrms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.yqjf.dev";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yqjf_dev";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "1.0.7";
 public static final String APP_Id = "client";
 public static final String APP_SECRET = "secret";
 public static final String H5_PACKAGE = "/";
 public static final String XIAOMI_PUSH_APPID = "YOUR_XIAOMI_PUSH_APPID";
 public static final String XIAOMI_PUSH_APPKEY = "YOUR_XIAOMI_PUSH_APPKEY";
 public static final Boolean ENVIRONMENT = true;
 public static final String BASEURL = "http://203.0.113.10/hmap-back/";
}
