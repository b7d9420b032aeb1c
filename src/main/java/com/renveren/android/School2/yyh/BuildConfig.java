package com.renveren.android.School2.yyh;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
