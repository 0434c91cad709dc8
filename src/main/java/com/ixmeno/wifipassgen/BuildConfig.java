package com.ixmeno.wifipassgen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
