/*
 * Start-up helpers: a params load reported on the main thread, and the ad switch that combines the
 * SDK's state with the user's VIP flag.
 */
package com.raldator.wallpaper.util;

import android.os.Handler;
import android.os.Looper;

import com.raldator.wallpaper.app.app;
import com.raldator.zh.bafenyilib.BFYMethod;

/**
 * Start-up helpers over the maker's SDK: its remote params and whether ads are shown.
 */
public class CommonUtil {

    public interface IDaHangHaiParamsCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * Loads the SDK's remote params and calls back on the main thread; the stand-in SDK holds
     * them at hand in BFYConfig, so the load always succeeds.
     */
    public static void initDaHangHaiParams(IDaHangHaiParamsCallback callback) {
        // Posting instead of calling directly defers the callback to a later main-looper turn, so
        // it never runs inside the caller's own call.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(true));
    }

    /** Ads are on and the user is not VIP. */
    public static boolean isShowAd() {
        // Both must hold: ads switched on by the SDK and a user who is not VIP.
        return BFYMethod.isShowAdState() && !app.getVip();
    }
}
