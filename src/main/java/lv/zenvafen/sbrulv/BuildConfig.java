package lv.zenvafen.sbrulv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "lv.zenvafen.sbrukz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sbrukz";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "2.1.0";
}
