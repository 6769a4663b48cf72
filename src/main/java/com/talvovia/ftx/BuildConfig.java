package com.talvovia.ftx;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
