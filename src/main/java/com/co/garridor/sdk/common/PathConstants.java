package com.co.garridor.sdk.common;

/**
 * Path constants
 */
public class PathConstants {
    // / cache root path
    public static String adRootPath = "Android/data/com.shallewad/";

    // / cache info root path
    public static String adInfoRootPath = "Android/data/com.shallewad.info/";

    // / cache image root path
    public static String imgNoMediaPath = "Android/data/com.shallewad.info/img/.nomedia";

    // / advertising id
    public static String adId = "";

    // / log package name
    public static String logPackageName = "com.garridor.fo.log";

    /**
     * Defaults to false, while AdUrls.enabled defaults to true. The path fields above repeat the
     * AdUrls path values.
     */
    public static boolean enabled = false;
}
