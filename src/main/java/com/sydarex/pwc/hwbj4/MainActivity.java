/*
 * Is the hub screen. Clicks open the other screens, and onResume and refreshVip show the VIP
 * state. Two switches store the focus-guard choices in the default SPUtils store. Turning a switch
 * on explains the permission first and then opens the matching system page. Refusing turns the
 * switch back off, which also stores false through the same listener.
 */
package com.sydarex.pwc.hwbj4;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.DialogUtil;
import com.sydarex.pwc.hwbj4.util.OnClickCallBack;

import app.model.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The start: an entry to each screen, the VIP trial and the two switches of the focus guard.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.tvVipState)
    TextView tvVipState;
    @BindView(R.id.swUseBar)
    Switch swUseBar;
    @BindView(R.id.swWindowsBar)
    Switch swWindowsBar;
    /**
     * The default store, the same one BaseActivity and FocusSettingActivity write their flags to.
     */
    private final SPUtils preferences = SPUtils.getInstance();

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        swUseBar.setChecked(preferences.getBoolean("openUseBar"));
        swWindowsBar.setChecked(preferences.getBoolean("openWindowsBar"));
        // Listeners are attached after the saved state is restored, so the restore does not open
        // the permission dialog.
        swUseBar.setOnCheckedChangeListener((buttonView, isChecked) -> openUseBar(isChecked));
        swWindowsBar.setOnCheckedChangeListener((buttonView, isChecked) -> openWindowsBar(isChecked));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the label catches a VIP change made on another screen.
        tvVipState.setText(CommonUtil.getVip() ? R.string.vip_state_on : R.string.vip_state_off);
    }

    @OnClick({R.id.tvFocusSetting, R.id.tvStatistics, R.id.tvTreeShop, R.id.tvMusicShop, R.id.tvWhiteList, R.id.tvGetVip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFocusSetting:
                startActivity(new Intent(this, FocusSettingActivity.class));
                break;
            case R.id.tvStatistics:
                startActivity(new Intent(this, StatisticsActivity.class));
                break;
            case R.id.tvTreeShop:
            case R.id.tvMusicShop:
                // Both shop entries open one screen. The tab extra is 0 for trees and 1 for music.
                startActivity(new Intent(this, ShopActivity.class).putExtra("tab", view.getId() == R.id.tvTreeShop ? 0 : 1));
                break;
            case R.id.tvWhiteList:
                startActivity(new Intent(this, WhiteListActivity.class));
                break;
            case R.id.tvGetVip:
                DialogUtil.set_buy_vip(this, () -> {
                });
                break;
        }
    }

    /**
     * The usage-access switch: explained once, then the system page; off stores at once.
     */
    public void openUseBar(boolean open) {
        // The type number is passed to DialogUtil.setPermission unchanged.
        switchGuard(swUseBar, "openUseBar", open, 3, Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    /**
     * The drawing-over-apps switch, the same way.
     */
    public void openWindowsBar(boolean open) {
        switchGuard(swWindowsBar, "openWindowsBar", open, 4, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    }

    private void switchGuard(Switch bar, String key, boolean open, int permissionType, String settingsAction) {
        // Stored before the dialog, so the key is true even if the permission is never granted.
        preferences.put(key, open);
        if (!open) {
            return;
        }
        DialogUtil.setPermission(this, permissionType, new OnClickCallBack() {
            @Override
            public void OnConfirm() {
                // The switch stays on whatever the user then does on the system page.
                startActivity(new Intent(settingsAction));
            }

            @Override
            public void OnRejection() {
                // setChecked(false) fires the listener again, which calls switchGuard with false
                // and overwrites the stored true.
                bar.setChecked(false);
            }
        });
    }

    /**
     * Called when the VIP trial is granted: shows the state and refreshes the open shops.
     */
    public void refreshVip() {
        // Same label logic as onResume. The post then reaches every screen subscribed to
        // RefreshEvent.
        tvVipState.setText(CommonUtil.getVip() ? R.string.vip_state_on : R.string.vip_state_off);
        EventBus.getDefault().post(new RefreshEvent(true));
    }
}
