/*
 * Factory for the wait dialog that shows a message over the given activity.
 */
package com.raldator.wallpaper.util;

import android.app.Activity;

public class DialogHelper {

    public static WaitDialog getWaitDialog(Activity activity, String message) {
        return new WaitDialog(activity, message);
    }
}
