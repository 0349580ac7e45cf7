/*
 * Builds the app's modal dialogs from static helpers and drives a rewarded-ad flow that ends in a
 * VIP trial. After one ad, set_buy_vip leads to showTaskSecondDialog; closing that opens
 * showFirstResultDialog. Every claim path runs showRewardVideoAd before GetReward, which hands off
 * to toBePro. showRewardVideoAd races a three-second timer against the ad SDK callbacks through
 * the static fields countDownTimer, error, isShowAd and loadingDialog, so overlapping requests
 * share and overwrite that state. setPermission is separate and shows an explanation per
 * permission type until a stored flag is set.
 */
package com.sydarex.pwc.hwbj4.util;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bafenyi.zh.bafenyilib.config.BFYConfig;
import com.bafenyi.zh.bafenyilib.util.PreferenceUtil;
import com.bfy.adlibrary.BFYAdMethod;
import com.bfy.adlibrary.impl.RewardVideoAdCallBack;
import com.blankj.utilcode.util.ToastUtils;
import com.sydarex.pwc.hwbj4.BaseActivity;
import com.sydarex.pwc.hwbj4.MainActivity;
import com.sydarex.pwc.hwbj4.PlantingActivity;
import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.bean.VipEvent;

import org.greenrobot.eventbus.EventBus;

import m.a.a.f_2;
import m.a.a.g_2;
import m.a.a.i_2;

public class DialogUtil {
    /**
     * Only the most recent loading dialog is kept; showLoadingDialog overwrites it, and
     * dismissLoadingDialog cannot reach an older one.
     */
    public static g_2 loadingDialog;
    /**
     * One slot shared by the ad timeout and both countdown dialogs; each new timer replaces the
     * reference, so a cancel through this field stops only the latest timer, and the granting
     * timeout sets it to null.
     */
    public static CountDownTimer countDownTimer;

    public static int selectItem = 0;

    /**
     * Holds 1 or 2 and persists across ad requests; 2 marks that the previous timeout already
     * showed the retry toast.
     */
    public static int error = 1;
    /**
     * Reset to false at each request and set true only when the SDK reports a show while the
     * timeout timer is still referenced; onCloseRewardVideo pays out only when it is true.
     */
    public static boolean isShowAd = false;

    @SuppressLint("UseCompatLoadingForDrawables")
    public static void set_buy_vip(BaseActivity activity, RewardCallBack rewardCallBack) {
        // Any config value other than the exact string "true" turns taskAd off; the flag is passed
        // on as is_ad and chooses between the ad-icon buttons and the five-second auto-claim
        // countdown.
        boolean taskAd = BFYConfig.getOtherParamsForKey("TaskAd", "true").equals("true");
        g_2 dialog = g_2.w(activity);
        dialog.h(R.layout.dialog_remove_ad);
        dialog.f(false);
        dialog.e(false);
        dialog.c(activity.getResources().getColor(R.color.black_30));
        dialog.m(Gravity.CENTER);
        dialog.j(1000L);
        dialog.g(new i_2.m_2() {
            @Override
            public Animator inAnim(View target) {
                return f_2.a(target);
            }

            @Override
            public Animator outAnim(View target) {
                return f_2.b(target);
            }
        });
        dialog.d(layer -> {
            TextView tv_button = layer.l(R.id.tv_button);
            if (!taskAd) {
                // Clears all four compound drawables so the button shows text only when task ads
                // are off.
                tv_button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        });
        dialog.o(R.id.rtl_remove_ad, (layer, view) -> {
            // Both the second dialog and layer.k() run only inside the ad success callback, so
            // after a failed ad nothing more happens from this tap and the user can tap again.
            showRewardVideoAd(activity, () -> {
                showTaskSecondDialog(activity, taskAd, rewardCallBack);
                layer.k();
            });
        });
        dialog.o(R.id.iv_close, (layer, view) -> {
            layer.k();
        });
        dialog.v();
    }

    /**
     * With is_ad false, binding starts a five-second countdown that plays the ad and claims
     * without a tap; with is_ad true, only rtl_start claims, because rl_ad_panel ignores taps
     * then.
     */
    public static void showTaskSecondDialog(BaseActivity activity, boolean is_ad, RewardCallBack rewardCallBack) {
        g_2 dialog = g_2.w(activity);
        dialog.h(R.layout.dialog_task_2);
        dialog.f(false);
        dialog.e(false);
        dialog.c(activity.getResources().getColor(R.color.color_000000_80));
        dialog.m(Gravity.CENTER);
        dialog.g(new i_2.m_2() {
            @Override
            public Animator inAnim(View target) {
                return f_2.a(target);
            }

            @Override
            public Animator outAnim(View target) {
                return f_2.b(target);
            }
        });
        dialog.d(new i_2.n() {
            @Override
            public void bind(g_2 anyLayer) {
                TextView tv_button = anyLayer.l(R.id.tv_get_immediately);
                if (!is_ad) {
                    tv_button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    tv_button.setText("5s后自动领取");
                    // Stored in the shared field so the close and claim handlers can cancel it;
                    // without that cancel the countdown would still finish and start a second ad
                    // request.
                    countDownTimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division truncates, so a first tick at about 4,999 ms shows
                            // 4 and the label drops from 5 to 4 at once.
                            tv_button.setText(millisUntilFinished / 1000 + "s后自动领取");
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown ends the ad starts by itself, but the reward
                            // still depends on the ad succeeding.
                            showRewardVideoAd(activity, () -> {
                                GetReward(activity, rewardCallBack);
                                anyLayer.k();
                            });
                        }
                    }.start();
                }
            }
        });
        // Closing cancels any countdown and moves on to showFirstResultDialog instead of ending
        // the flow.
        dialog.q(R.id.iv_close, (layer, view) -> {
            if (countDownTimer != null) countDownTimer.cancel();
            showFirstResultDialog(activity, is_ad, rewardCallBack);
        });
        dialog.p((layer, view) -> {
            // With task ads on, the ad panel does nothing and only rtl_start claims.
            if (is_ad) return;
            if (countDownTimer != null) countDownTimer.cancel();
            showRewardVideoAd(activity, () -> {
                GetReward(activity, rewardCallBack);
                layer.k();
            });
        }, R.id.rl_ad_panel);
        dialog.p((layer, view) -> {
            if (countDownTimer != null) countDownTimer.cancel();
            showRewardVideoAd(activity, () -> {
                GetReward(activity, rewardCallBack);
                layer.k();
            });
        }, R.id.rtl_start);
        dialog.v();
    }

    /**
     * Shown after the second dialog is closed; it offers the same claim paths, and when is_ad is
     * true tv_give_up runs layer.k() without claiming.
     */
    public static void showFirstResultDialog(BaseActivity activity, boolean is_ad, RewardCallBack rewardCallBack) {
        g_2 dialog = g_2.w(activity);
        dialog.h(R.layout.dialog_task_give_up);
        dialog.f(false);
        dialog.e(false);
        dialog.c(activity.getResources().getColor(R.color.color_000000_80));
        dialog.m(Gravity.CENTER);
        dialog.g(new i_2.m_2() {
            @Override
            public Animator inAnim(View target) {
                return f_2.a(target);
            }

            @Override
            public Animator outAnim(View target) {
                return f_2.b(target);
            }
        });
        dialog.d(new i_2.n() {
            @Override
            public void bind(g_2 anyLayer) {
                TextView tv_give_up = anyLayer.l(R.id.tv_give_up);
                TextView tv_get_immediately = anyLayer.l(R.id.tv_get_immediately);
                if (!is_ad) {
                    tv_get_immediately.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    // Without task ads the give-up label itself becomes the countdown, so this
                    // dialog also claims by itself after five seconds and gets no give-up click
                    // handler.
                    tv_give_up.setText("5s后自动领取");
                    countDownTimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tv_give_up.setText(millisUntilFinished / 1000 + "s后自动领取");
                        }

                        @Override
                        public void onFinish() {
                            showRewardVideoAd(activity, () -> {
                                GetReward(activity, rewardCallBack);
                                anyLayer.k();
                            });
                        }
                    }.start();
                } else {
                    tv_give_up.setOnClickListener(view -> {
                        anyLayer.k();
                    });
                }
            }
        });
        dialog.o(R.id.rtl_start, new i_2.o() {
            @Override
            public void onClick(g_2 layer, View view) {
                if (countDownTimer != null) countDownTimer.cancel();
                showRewardVideoAd(activity, () -> {
                    GetReward(activity, rewardCallBack);
                    layer.k();
                });
            }
        });
        dialog.o(R.id.rl_ad_panel, new i_2.o() {
            @Override
            public void onClick(g_2 layer, View view) {
                if (is_ad) return;
                if (countDownTimer != null) countDownTimer.cancel();
                showRewardVideoAd(activity, () -> {
                    GetReward(activity, rewardCallBack);
                    layer.k();
                });
            }
        });
        dialog.v();
    }

    /**
     * Passes straight to toBePro; every claim path in this class calls this rather than toBePro
     * directly.
     */
    public static void GetReward(BaseActivity activity, RewardCallBack rewardCallBack) {
        toBePro(activity, rewardCallBack);
    }


    /**
     * Shows a spinner while an ad loads and stores the dialog in loadingDialog so the timeout or
     * the ad show callback can reach it.
     */
    public static void showLoadingDialog(Activity activity) {
        g_2 dialog = g_2.w(activity);
        dialog.h(R.layout.dialog_loading);
        dialog.f(false);
        dialog.e(false);
        dialog.c(activity.getResources().getColor(R.color.bg_90000));
        dialog.d(layer -> {
            ImageView iv = layer.l(R.id.ivLoading);
            // Pivots at half the view's own width and height so the icon turns about its centre,
            // one full turn per 1000 ms at constant speed, repeating without end.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            //动画重复执行的次数
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
            iv.startAnimation(rotateAnimation);
        });
        loadingDialog = dialog;
        dialog.v();
    }

    public static void dismissLoadingDialog() {
        // Does nothing when no loading dialog was stored or n() reports false, so both the timer
        // and the ad callback may call it.
        if (loadingDialog != null && loadingDialog.n()) {
            loadingDialog.k();
        }
    }

    /**
     * Starts the loading dialog and a three-second timer, then requests a rewarded video.
     * rewardCallBack runs on one of two paths: the ad is shown, which cancels the timer, and later
     * closed with a reward; or the timer expires on every second consecutive timeout.
     */
    public static void showRewardVideoAd(BaseActivity mActivity, RewardCallBack rewardCallBack) {
        showLoadingDialog(mActivity);
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
                // Trace: a first timeout with error 1 shows the retry toast and sets 2; the next
                // timeout finds 2, resets it to 1 and calls the callback without any ad having
                // been shown.
                if (error == 2) {
                    error = 1;
                    // The reward is given here, so an ad that shows later for this request gives
                    // none.
                    countDownTimer = null;
                    rewardCallBack.onRewardSuccessShow();
                } else {
                    ToastUtils.showShort("加载失败，请重试！");
                    error = 2;
                }
            }
        }.start();
        // Reset before each request, so a true value left from an earlier ad does not count for
        // this one.
        isShowAd = false;
        BFYAdMethod.showRewardVideoAd(mActivity, true, BFYConfig.getAdServer(), BFYConfig.getOtherParamsForKey("adJson", ""), new RewardVideoAdCallBack() {
            @Override
            public void onShowRewardVideo(boolean isShow) {
                // Returning here leaves isShowAd false, so onCloseRewardVideo will not call the
                // callback for this ad.
                if (countDownTimer == null) return;
                // Cancelling stops the timeout from toasting or granting; the loading dialog goes
                // away because the ad is now showing.
                countDownTimer.cancel();
                isShowAd = true;
                dismissLoadingDialog();
            }

            @Override
            public void onCloseRewardVideo(boolean isReward) {
                // isReward comes from the SDK, and isShowAd shows that the show callback ran
                // before the timeout; error is reset so the next timeout starts with the toast
                // again.
                if (isReward && isShowAd) {
                    error = 1;
                    rewardCallBack.onRewardSuccessShow();
                }
            }

            @Override
            public void onGetReward(boolean isReward, int amount, String msg, int channel, String channelCode) {

            }

            @Override
            public void onErrorRewardVideo(boolean isError, String errorMsg, int channel, boolean isClickError) {

            }
        });
    }

    /**
     * Writes the current epoch milliseconds under is_vip_time before any dialog appears, so the
     * grant is recorded even if tvUseNow is never tapped; the tips text mentions seven days, but
     * no expiry is computed here.
     */
    public static void toBePro(BaseActivity activity, RewardCallBack rewardCallBack) {
        long l = System.currentTimeMillis();
        PreferenceUtil.put("is_vip_time", l);
        // Only these two activity types are updated directly here.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshVip();
        }

        if (activity instanceof PlantingActivity) {
            ((PlantingActivity) activity).dismissDialog();
        }

        g_2 dialog = g_2.w(activity);
        dialog.h(R.layout.dialog_vip_pro);
        dialog.f(true);
        dialog.e(false);
        dialog.c(activity.getResources().getColor(R.color.black_30));
        dialog.m(Gravity.CENTER);
        dialog.j(1000L);
        dialog.g(new i_2.m_2() {
            @Override
            public Animator inAnim(View target) {
                return f_2.a(target);
            }

            @Override
            public Animator outAnim(View target) {
                return f_2.b(target);
            }
        });
        dialog.d(new i_2.n() {
            @Override
            public void bind(g_2 layer) {
                TextView tv_title = layer.l(R.id.tv_title);
                TextView tv_tips = layer.l(R.id.tv_tips);

                tv_title.setText("恭喜获得VIP体验特权");
                tv_tips.setText("7天内可以享受VIP高级版的所有功能,快去试试吧~");
            }
        });
        // The caller's rewardCallBack runs only from this tap, after the VipEvent is posted, so in
        // the set_buy_vip flow the original callback fires here and nowhere earlier.
        dialog.o(R.id.tvUseNow, (layer, view) -> {
            EventBus.getDefault().post(new VipEvent(true));
            rewardCallBack.onRewardSuccessShow();
            layer.k();
        });
        dialog.v();
    }

    /**
     * Explains a permission before it is requested, for types 0 to 4, each with its own preference
     * flag. Example: the first call with type 3 shows the dialog, either button stores
     * is_SettingFragment as true, and the next call with 3 only shows a toast pointing to system
     * settings. Any other type skips the check, sets no text and stores nothing, so the dialog
     * appears every time.
     */
    public static void setPermission(BaseActivity activity, int type, OnClickCallBack onClickCallBack) {
        switch (type) {
            case 0:
                // A set flag means this dialog was already answered, so the user is sent to system
                // settings instead of seeing it again.
                if (PreferenceUtil.getBoolean("is_splash_phone", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 1:
                if (PreferenceUtil.getBoolean("is_home_location", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 2:
                if (PreferenceUtil.getBoolean("is_Shard_Activity", false)) {
                    ToastUtils.showShort("请到系统设置中开启存储权限！");
                    return;
                }
                break;
            case 3:
                if (PreferenceUtil.getBoolean("is_SettingFragment", false)) {
                    ToastUtils.showShort("请到系统设置中开启查看app使用情况权限！");
                    return;
                }
                break;
            case 4:
                if (PreferenceUtil.getBoolean("is_WallPaperActivity", false)) {
                    ToastUtils.showShort("请到系统设置中开启允许显示在其他应用上层权限！");
                    return;
                }
                break;
            default:
                break;
        }

        g_2 dialog = g_2.w(activity);
        dialog.h(R.layout.dialog_permission2);
        dialog.f(false);
        dialog.e(false);
        dialog.c(activity.getResources().getColor(R.color.color_000000_60));
        dialog.m(Gravity.CENTER);
        dialog.g(new i_2.m_2() {
            @Override
            public Animator inAnim(View target) {
                return f_2.a(target);
            }

            @Override
            public Animator outAnim(View target) {
                return f_2.b(target);
            }
        });
        dialog.d(layer -> {
            TextView textView = layer.l(R.id.tvContent);
            switch (type) {
                case 0:
                    textView.setText("存储权限：用于图片存储及上传、个人设置信息缓存读写、系统及日志文件创建。如您拒绝授权，一些必要的信息与文件将无法在设备上保存，您的使用体验将显著降低，但这不影响您继续使用。\n\n读取电话状态权限：用于综合判断检测及防范安全事件、诈骗检测、存档和备份。将会读取您的个人常用设备信息（IMEI/Mac/android ID/IDFA/OPENUDID/GUID/SIM 卡 IMSI 信息/设备硬件序列号/已安装应用列表）；如您拒绝授权，检测出存在或疑似存在安全风险时，我们无法使用相关信息进行安全验证与风险排除，但这不影响您的继续使用；\n");
                    break;
                case 1:
                // Types 1 and 2 share this text but keep separate flags, so each one gets its own
                // dialog.
                case 2:
                    textView.setText("存储权限：用于图片的保存与分享！");
                    break;
                case 3:
                    textView.setText("查看app使用情况权限:用于监测是否在专注时使用其他软件!");
                    break;
                case 4:
                    textView.setText("允许显示在其他应用上层权限：允许悬浮窗显示，确保专注模式正常运行！");
                    break;
                default:
                    break;
            }
        });
        dialog.p(new i_2.o() {
            @Override
            public void onClick(g_2 layer, View view) {
                // A repeat tap that is too fast returns before the callback, layer.k() and the
                // flag write, so nothing is recorded for it.
                if (BaseActivity.isFastClick()) {
                    return;
                }
                // The callback runs before the flag is stored; OnConfirm and OnRejection store the
                // same flag, so only the fact that an answer was given is kept, not which answer.
                onClickCallBack.OnConfirm();
                layer.k();
                switch (type) {
                    case 0:
                        PreferenceUtil.put("is_splash_phone", true);
                        break;
                    case 1:
                        PreferenceUtil.put("is_home_location", true);
                        break;
                    case 2:
                        PreferenceUtil.put("is_Shard_Activity", true);
                        break;
                    case 3:
                        PreferenceUtil.put("is_SettingFragment", true);
                        break;
                    case 4:
                        PreferenceUtil.put("is_WallPaperActivity", true);
                        break;
                    default:
                        break;
                }
            }
        }, R.id.tvKnow);
        dialog.p(new i_2.o() {
            @Override
            public void onClick(g_2 layer, View view) {
                if (BaseActivity.isFastClick()) {
                    return;
                }
                onClickCallBack.OnRejection();
                layer.k();
                switch (type) {
                    case 0:
                        PreferenceUtil.put("is_splash_phone", true);
                        break;
                    case 1:
                        PreferenceUtil.put("is_home_location", true);
                        break;
                    case 2:
                        PreferenceUtil.put("is_Shard_Activity", true);
                        break;
                    case 3:
                        PreferenceUtil.put("is_SettingFragment", true);
                        break;
                    case 4:
                        PreferenceUtil.put("is_WallPaperActivity", true);
                        break;
                    default:
                        break;
                }
            }
        }, R.id.tvRefuse);
        dialog.v();
    }
}
