package com.zenmerex.activity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
