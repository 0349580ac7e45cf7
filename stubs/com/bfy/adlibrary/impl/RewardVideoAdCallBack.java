// Stand-in for the ad SDK: reward video callbacks.
package com.bfy.adlibrary.impl;

public interface RewardVideoAdCallBack {
    void onShowRewardVideo(boolean isPreload);

    void onCloseRewardVideo(boolean isReward);

    void onGetReward(boolean isReward, int amount, String msg, int channel, String channelCode);

    void onErrorRewardVideo(boolean haveShow, String adnName, int errorCode, boolean isPreload);
}
