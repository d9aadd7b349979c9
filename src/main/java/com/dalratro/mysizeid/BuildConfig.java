package com.dalratro.mysizeid;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.dalratro.mysizeid";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "prodFlavor";
  public static final int VERSION_CODE = 212;
  public static final String VERSION_NAME = "2.22.2";
}
