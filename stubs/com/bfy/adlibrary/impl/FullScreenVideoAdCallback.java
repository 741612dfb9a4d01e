package com.bfy.adlibrary.impl;

/** Stands in for the ad SDK's full-screen video callback. */
public interface FullScreenVideoAdCallback {
    void error(boolean isError, String error, int code);

    void OnClose();

    void onRewardSuccessShow();
}
