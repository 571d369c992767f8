package com.almetix.iappoffice;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
