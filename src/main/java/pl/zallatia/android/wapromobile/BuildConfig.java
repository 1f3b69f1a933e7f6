package pl.zallatia.android.wapromobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.zallatia.android.wapromobile2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Handlowiec2";
  public static final int VERSION_CODE = 8902100;
  public static final String VERSION_NAME = "8.90.2.1";
  public static final String IpHost = "192.168.0.164";
}
