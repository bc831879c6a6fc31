package com.garronix.ec.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garronix.ec.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.5";
  public static final String MI_APP_ID = "YOUR_MI_APP_ID";
  public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
  public static final String B_PUSH_APP_ID = "YOUR_B_PUSH_APP_ID";
  public static final String PUSH_CHANNEL_ID = "8010005";
  public static final String GIT_URL = "git@git.internal.example:mobile-app/m_adr_app_ec_app_android.git";
  public static final String BUILD_TAG = "btag-20180607-144756-dev.user";
  public static final String BUILD_NUMBER = "eHJ+a20nODo7Mjo8Oj0nOz4/OjgyJ21/ZXtja2QkZmM=";
}
