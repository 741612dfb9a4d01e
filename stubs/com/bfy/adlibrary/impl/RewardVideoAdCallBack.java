package com.bfy.adlibrary.impl;

/** Stands in for the ad SDK's rewarded-video callback. */
public interface RewardVideoAdCallBack {
    void onShowRewardVideo(boolean isShow);

    void onCloseRewardVideo(boolean complete);

    void onErrorRewardVideo(boolean success, String errorMsgType, int errorCode, boolean isLoad);

    void onGetReward(boolean isPassServer, int rewardAmount, String rewardName, int errorCode, String message);
}
