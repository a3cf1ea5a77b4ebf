package vija.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "vija.red.car.launcher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "redcar";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  public static final String APPINFO = "201652465";
}
