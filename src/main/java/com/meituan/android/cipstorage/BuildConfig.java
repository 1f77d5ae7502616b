package com.meituan.android.cipstorage;

public final class BuildConfig {

    public static final boolean LOAD_STL = false;

    public static final String VERSION_NAME = "0.10.0";

    public static final String APPLICATION_ID = "com.meituan.android.cipstorage";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "embed";

    public static final int VERSION_CODE = 1;

    public static final boolean DEBUG = false;

}
