package com.valriza.aidestudio;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
