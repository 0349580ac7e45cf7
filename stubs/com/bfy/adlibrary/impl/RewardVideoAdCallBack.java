// Stand-in for the ad SDK: reward video callbacks.
package com.bfy.adlibrary.impl;

public interface RewardVideoAdCallBack {
    void onShowRewardVideo(boolean isPreload);

    void onCloseRewardVideo(boolean isReward);

    void onGetReward(boolean b, int i, String s, int i1, String s1);

    void onErrorRewardVideo(boolean haveShow, String adnName, int errorCode, boolean isPreload);
}
