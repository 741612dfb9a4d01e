package com.bfy.adlibrary.impl;

/** Stands in for the ad SDK's splash callback: the splash is over, go on to the next screen. */
public interface SplashAdCallBack {
    void skipNextPager();
}
