/*
 * Builder that stores the picker options as extras on an Intent for PhotoPickerActivity, then
 * starts it for a result. Each setter returns the builder so calls chain, and forResult must come
 * last. The class also owns the process-wide PickerConfig.
 */
package com.raldator.wallpaper.view.picker;

import android.app.Activity;
import android.content.Intent;

import com.raldator.wallpaper.PhotoPickerActivity;

/**
 * Starts the photo picker: SImagePicker.from(activity).pickMode(1).minCount(2).forResult(code).
 */
public class SImagePicker {
    /**
     * Created on the first getPickerConfig call, then reused by every caller, such as the album
     * list when it loads covers.
     */
    private static PickerConfig pickerConfig;
    private final Activity activity;
    private final Intent intent;

    private SImagePicker(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, PhotoPickerActivity.class);
    }

    public static SImagePicker from(Activity activity) {
        return new SImagePicker(activity);
    }

    public static PickerConfig getPickerConfig() {
        if (pickerConfig == null) {
            pickerConfig = new PickerConfig(new ImageLoader());
        }
        return pickerConfig;
    }

    /** 1 splices several pictures, 2 cuts one. */
    public SImagePicker pickMode(int mode) {
        intent.putExtra(PhotoPickerActivity.PARAM_MODE, mode);
        return this;
    }

    public SImagePicker scaleType(int scaleType) {
        intent.putExtra(PhotoPickerActivity.PARAM_SCALE_TYPE, scaleType);
        return this;
    }

    public SImagePicker maxCount(int maxCount) {
        intent.putExtra(PhotoPickerActivity.PARAM_MAX_COUNT, maxCount);
        return this;
    }

    public SImagePicker minCount(int minCount) {
        intent.putExtra(PhotoPickerActivity.PARAM_MIN_COUNT, minCount);
        return this;
    }

    public void forResult(int requestCode) {
        // The Intent is sent here, so only options set before this call reach the picker.
        activity.startActivityForResult(intent, requestCode);
    }
}
