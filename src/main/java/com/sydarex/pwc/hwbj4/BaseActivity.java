/*
 * Gives every screen the same start and end. onCreate sets the subclass layout, binds views,
 * attaches swipe-back and only then calls init, so init can use bound views. onDestroy unregisters
 * from EventBus whatever a subclass registered in init. It also forwards permission answers to a
 * listener, posts the VIP refresh, clears the punishment flag after a rewarded video and throttles
 * clicks with one clock shared by all screens.
 */
package com.sydarex.pwc.hwbj4;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.SPUtils;
import com.sydarex.pwc.hwbj4.util.DialogUtil;

import app.model.RefreshEvent;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so a click on one screen counts against the next click on any other. 0 means there
     * has been no click yet.
     */
    private static long lastClickTime;
    private SwipeBackLayout swipeBackLayout;
    /**
     * Set before a permission request; onRequestPermissionsResult hands the answer to it.
     */
    protected PermissionsListener permissionsListener;

    public abstract int getLayoutId();

    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.attachToActivity(this);
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check lets screens that never registered pass through, such as StatisticsActivity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void reportEvent(String event) {
        Log.i("BaseActivity", "event: " + event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With no listener set, the answer reaches only the framework.
        if (permissionsListener != null) {
            permissionsListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * VIP was granted elsewhere: the open screens refresh their locks.
     */
    public void onResultOk() {
        EventBus.getDefault().post(new RefreshEvent(true));
    }

    /**
     * A watched video lifts the punishment of a failed focus.
     */
    public void onUnlockResult(boolean unlocked) {
        if (unlocked) {
            // Only true writes anything. It sets the flag in the default SPUtils store to false,
            // and false leaves the flag as it was.
            SPUtils.getInstance().put("havePunishment", false);
        }
    }

    public void watchVideo() {
        DialogUtil.showRewardVideoAd(this, () -> onUnlockResult(true));
    }

    public void showLoading() {
        DialogUtil.showLoadingDialog(this);
    }

    public void hideLoading() {
        DialogUtil.dismissLoadingDialog();
    }

    /**
     * True for a second click within 500 ms of the one before.
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Example: clicks at 1000, 1300 and 1900 ms give false, true, false. The time is stored
        // even for a fast click, so clicks every 400 ms stay fast.
        boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public interface PermissionsListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
