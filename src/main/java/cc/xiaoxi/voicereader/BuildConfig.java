package cc.xiaoxi.voicereader;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cc.xiaoxi.voicereader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm";
  public static final int VERSION_CODE = 20160823;
  public static final String VERSION_NAME = "1.0_20160823";
}
