package com.raldator.zh.bafenyilib.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.util.Enum;

/**
 * Stands in for the maker's SDK (bafenyilib) remote config. There is no config server: the values
 * are settings (the set* calls, e.g. from a test), with the defaults of a config that sets nothing:
 * no update pending, ads shown, not in review, no tense city.
 */
public class BFYConfig {
    /** The settings that stand in for the remote config. */
    public static SharedPreferences settings() {
        return BFYMethod.getApp().getSharedPreferences("bfy_config", Context.MODE_PRIVATE);
    }

    public static void setOtherParams(String key, String value) {
        settings().edit().putString("param_" + key, value).apply();
    }

    /** A pending update: its version code and how it is offered. */
    public static void setUpdate(String updateVersion, Enum.ShowUpdateType type) {
        settings().edit().putString("updateVersion", updateVersion).putString("updateType", type.name()).apply();
    }

    public static void setAdState(boolean showAd, boolean review) {
        settings().edit().putBoolean("showAd", showAd).putBoolean("review", review).apply();
    }

    public static void setUrl(Enum.UrlType type, String url) {
        settings().edit().putString(type.name(), url).apply();
    }

    public static String getOtherParamsForKey(String key, String defValue) {
        return settings().getString("param_" + key, defValue);
    }

    public static String getUpdateVersion() {
        return settings().getString("updateVersion", getAppVersionCode());
    }

    public static String getAppVersionCode() {
        Context app = BFYMethod.getApp();
        try {
            return String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAdServer() {
        return getOtherParamsForKey("adServer", "");
    }

    public static boolean getTenseCity() {
        return settings().getBoolean("tenseCity", false);
    }
}
