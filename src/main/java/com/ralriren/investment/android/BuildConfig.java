package com.ralriren.investment.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralriren.investment.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "3gqq";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "3.1.2";
}
