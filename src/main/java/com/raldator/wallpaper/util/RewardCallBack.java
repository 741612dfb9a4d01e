/*
 * Notified when a rewarded item is shown successfully.
 */
package com.raldator.wallpaper.util;

public interface RewardCallBack {
    void onRewardSuccessShow();
}
