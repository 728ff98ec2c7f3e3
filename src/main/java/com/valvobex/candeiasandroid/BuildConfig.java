package com.valvobex.candeiasandroid;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.valvobex.candeiasandroid";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 104;
    public static final String VERSION_NAME = "3.1.0";
}
