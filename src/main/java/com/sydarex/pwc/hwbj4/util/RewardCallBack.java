/*
 * A one-method hook for the moment a reward succeeds.
 */
package com.sydarex.pwc.hwbj4.util;

public interface RewardCallBack {
    void onRewardSuccessShow();
}
