/*
 * Reads the status bar height once, when the class loads, from the platform's own dimension
 * resource; the value then stays fixed for the process.
 */
package com.raldator.wallpaper.util;

import android.content.res.Resources;

/**
 * Facts of the device's system UI.
 */
public class SystemUtil {
    /** The status bar's height in pixels, 0 where the system does not say. */
    public static int statusBarHeight = statusBarHeight();

    private static int statusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, which gives the 0 fallback.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
