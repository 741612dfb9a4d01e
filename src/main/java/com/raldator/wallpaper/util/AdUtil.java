/*
 * Wraps the ad SDK's splash ad so that every caller continues through one callback.
 */
package com.raldator.wallpaper.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.bfy.adlibrary.BFYAdMethod;
import com.raldator.zh.bafenyilib.config.BFYConfig;

/**
 * The ad SDK's ads as the screens show them.
 */
public class AdUtil {

    /** Shows the splash ad in container (none for VIP), then goes on through skipNextPager. */
    public static void showSplashAd(Activity activity, ViewGroup container, boolean isVip, AdConfig.SplashCallBack callBack) {
        // VIP users skip the SDK entirely and continue at once.
        if (isVip) {
            callBack.skipNextPager();
            return;
        }
        // The ad server and the adJson remote param, which defaults to empty, come from BFYConfig.
        // The SDK's finish callback forwards to skipNextPager.
        BFYAdMethod.showSplashAd(activity, container, BFYConfig.getAdServer(), BFYConfig.getOtherParamsForKey("adJson", ""), callBack::skipNextPager);
    }
}
