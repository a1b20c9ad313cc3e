package com.vallenex.android.itvfusion;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "org.example.sampletown.tv.platform";
  public static final String FLAVOR = "sampletown_examplestreamTelvinex";
  public static final String VERSION_NAME = "3.3.2-18217_d371709a4c";
  public static final int VERSION_CODE = 7921219;
  public static final String FLAVOR_player = "telvinex";
  public static final String FLAVOR_branding = "sampletown_examplestream";
  public static final String PLAYER_VERSION = "";
  public static final String M11_SDK_VERSION = "2.1.0";
  public static final String VIDEO_NAME_PHONE = "";
  public static final String VIDEO_NAME_TABLET = "";
  public static final String GOOGLE_PLAY_SERVICES_VERSION = "21.5.0";
}
