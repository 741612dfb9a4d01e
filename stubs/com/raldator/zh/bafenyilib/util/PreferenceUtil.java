package com.raldator.zh.bafenyilib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldator.zh.bafenyilib.BFYMethod;

/** Stands in for the maker's SDK (bafenyilib) PreferenceUtil: app settings over SharedPreferences. */
public class PreferenceUtil {
    private static SharedPreferences preferences() {
        return BFYMethod.getApp().getSharedPreferences("bfy_preference", Context.MODE_PRIVATE);
    }

    /** Stores a Boolean, an Integer, or any other value as its string. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }
}
