package com.drarifen.universal;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.drarifen.universal";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "33.1.5";
  public static final int VERSION_CODE = 33150;
}
