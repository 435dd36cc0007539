package net.renraren.wagnetmobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torvotor.valleythreesixfive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Valley365";
  public static final int VERSION_CODE = 156;
  public static final String VERSION_NAME = "3.8.9";
  public static final Boolean IS_EMBRACE_TRACES_ENABLED = false;
}
