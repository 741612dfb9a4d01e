package com.bfy.adlibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bfy.adlibrary.impl.FullScreenVideoAdCallback;
import com.bfy.adlibrary.impl.RewardVideoAdCallBack;
import com.bfy.adlibrary.impl.SplashAdCallBack;

/**
 * Stands in for the ad SDK (adlibrary): an ad service that has no ads. It shows none and grants
 * no reward; a video request is answered with a "no ad" error. Only a test's own call to
 * finishPendingRewardVideo() reports the last requested video as watched.
 */
public class BFYAdMethod {
    public static final int ERROR_NO_AD = 20001;
    private static boolean initialised;
    private static RewardVideoAdCallBack pendingReward;
    private static FullScreenVideoAdCallback pendingFullScreen;

    public static void initAd(Activity activity, String appName, boolean isDebug, String adJson, boolean isTest) {
        initialised = true;
    }

    public static boolean isNotInitAd() {
        return !initialised;
    }

    /** The ad network counts as ready once initAd ran (it simply has no ads). */
    public static boolean isTTInit() {
        return initialised;
    }

    /** Loads the main screen's ad data: there is none. */
    public static void MainShowEyeData(Activity activity) {
    }

    /** No splash ad: the callback goes on at once. */
    public static void showSplashAd(Activity activity, ViewGroup container, String adServer, String adJson, SplashAdCallBack callBack) {
        callBack.skipNextPager();
    }

    public static void showRewardVideoAd(Activity activity, boolean isShowLoading, String adServer, String adJson, RewardVideoAdCallBack callBack) {
        pendingReward = callBack;
        new Handler(Looper.getMainLooper()).post(() -> callBack.onErrorRewardVideo(false, "none", ERROR_NO_AD, false));
    }

    public static void showFullScreenVideoAd(Activity activity, String adServer, String adJson, FullScreenVideoAdCallback callBack) {
        pendingFullScreen = callBack;
        new Handler(Looper.getMainLooper()).post(() -> callBack.error(true, "no ad", ERROR_NO_AD));
    }

    /** For tests only (the app never calls it): reports the pending videos as fully watched. */
    public static void finishPendingRewardVideo() {
        RewardVideoAdCallBack reward = pendingReward;
        FullScreenVideoAdCallback fullScreen = pendingFullScreen;
        pendingReward = null;
        pendingFullScreen = null;
        if (reward != null) {
            reward.onShowRewardVideo(true);
            reward.onGetReward(true, 1, "reward", 0, "");
            reward.onCloseRewardVideo(true);
        }
        if (fullScreen != null) {
            fullScreen.onRewardSuccessShow();
            fullScreen.OnClose();
        }
    }
}
