// Stand-in for the ad SDK (not rebuilt): shows no ad unless a test makes one available
// with setAdAvailable(true), then closes it with closeAd(...).
package com.bfy.adlibrary;

import android.app.Activity;

import com.bfy.adlibrary.impl.RewardVideoAdCallBack;

public class BFYAdMethod {
    private static boolean adAvailable;
    private static RewardVideoAdCallBack current;

    /** Test hook: whether showRewardVideoAd "shows" an ad (default false). */
    public static synchronized void setAdAvailable(boolean available) {
        adAvailable = available;
        if (!available) {
            current = null;
        }
    }

    public static void showRewardVideoAd(Activity activity, boolean b, String adServer, String adJson,
                                         RewardVideoAdCallBack callBack) {
        synchronized (BFYAdMethod.class) {
            if (!adAvailable || callBack == null) {
                return;
            }
            current = callBack;
        }
        callBack.onShowRewardVideo(false);
    }

    /** Test hook: closes the shown ad once, calling onCloseRewardVideo(watchedToEnd). */
    public static void closeAd(boolean watchedToEnd) {
        RewardVideoAdCallBack cb;
        synchronized (BFYAdMethod.class) {
            cb = current;
            current = null;
        }
        if (cb != null) {
            cb.onCloseRewardVideo(watchedToEnd);
        }
    }
}
