package com.melroto.testmode;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.melroto.testmode";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 142;
  public static final String VERSION_NAME = "1.4.3";
}
