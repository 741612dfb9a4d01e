package com.raldator.wallpaper;

/**
 * Build constants (no Gradle here to generate them).
 */
public final class BuildConfig {
    /** Version of the maker's SDK the app was built against. */
    public static final String relyVersion = "1.0.0";
}
