package mch.pavel.lovetest;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mch.pavel.lovetest";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.0.2";
  public static final int VERSION_CODE = 2;
}
