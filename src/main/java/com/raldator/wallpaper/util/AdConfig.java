/*
 * Holds the callback interfaces the ad helpers report through.
 */
package com.raldator.wallpaper.util;

/**
 * Callbacks of the ad helpers in AdUtil.
 */
public class AdConfig {
    /** Called when the splash ad is over (shown, skipped, failed or not shown at all). */
    public interface SplashCallBack {
        void skipNextPager();
    }
}
