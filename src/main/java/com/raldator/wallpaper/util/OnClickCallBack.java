/*
 * Two-button dialog result: confirm or reject.
 */
package com.raldator.wallpaper.util;

public interface OnClickCallBack {
    void OnConfirm();
    void OnRejection();
}
