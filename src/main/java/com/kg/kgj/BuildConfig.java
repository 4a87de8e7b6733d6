package com.kg.kgj;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
