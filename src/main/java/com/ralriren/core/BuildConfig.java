package com.ralriren.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
