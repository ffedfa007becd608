package com.ElneRix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welrirel.SmartRemote";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sharp";
  public static final int VERSION_CODE = 3030000;
  public static final String VERSION_NAME = "3.3.0";
}
