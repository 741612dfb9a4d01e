package com.raldator.zh.bafenyilib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raldator.zh.bafenyilib.base.BFYBaseActivity;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.Enum;

/**
 * Stands in for the maker's SDK (bafenyilib) entry point, over the settings in BFYConfig. The app
 * calls init(application) first.
 */
public class BFYMethod {
    private static Context app;
    private static boolean phoneState;

    public static void init(Context context) {
        app = context.getApplicationContext();
    }

    public static Context getApp() {
        if (app == null) {
            throw new IllegalStateException("Call BFYMethod.init(application) first");
        }
        return app;
    }

    public static void getTenseCity(String pitId, String key, String channel, BFYMethodListener.ITenseCityCallback callback) {
        boolean tenseCity = BFYConfig.getTenseCity();
        new Handler(Looper.getMainLooper()).post(() -> callback.onShowResult(tenseCity, false, "", ""));
    }

    public static boolean isShowAdState() {
        return BFYConfig.settings().getBoolean("showAd", true);
    }

    public static boolean isReviewState() {
        return BFYConfig.settings().getBoolean("review", false);
    }

    /** Start statistics: logged only, there is no statistics server. */
    public static void report(Activity activity, String channel) {
        Log.i("BFYMethod", "report " + activity.getClass().getSimpleName() + " phoneState=" + phoneState);
    }

    /** Whether reports may include the phone state. */
    public static void setPhoneState(boolean allowed) {
        phoneState = allowed;
    }

    public static void openUrl(BFYBaseActivity activity, Enum.UrlType type) {
        String url = BFYConfig.settings().getString(type.name(), null);
        if (url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Calls back with the pending update's type, ShowUpdateTypeNone when there is none. */
    public static void getUpdateType(boolean isSilent, boolean isManual, BFYMethodListener.IUpdateTypeCallback callback) {
        Enum.ShowUpdateType type = Integer.parseInt(BFYConfig.getUpdateVersion()) > Integer.parseInt(BFYConfig.getAppVersionCode())
                ? Enum.ShowUpdateType.valueOf(BFYConfig.settings().getString("updateType", "ShowUpdateTypeNormal")) : Enum.ShowUpdateType.ShowUpdateTypeNone;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(type));
    }

    /** Opens the app's store page, where the new version is installed. */
    public static void updateApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String getRelyVersion(String relyVersion) {
        return relyVersion;
    }
}
