package tv.tordavan.app;

/**
 * Compile-time constants.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "tv.tordavan.app";
    public static final String BUILD_TYPE     = "release";
    public static final boolean DEBUG         = false;

    public static final String  VERSION_NAME  = "0.36.1";
    public static final int     VERSION_CODE  = 36001;

    public static final String  RELEASE_DATE  = "2026-12-01";

    public static final String  API_BASE      = "https://api.example";
}
