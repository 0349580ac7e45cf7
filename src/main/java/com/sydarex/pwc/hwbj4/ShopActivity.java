/*
 * Shows one shop fragment in flContainer. The fragment is chosen by the tab extra (default 0,
 * trees) on first creation and by tab clicks afterwards. The screen registers for VipEvent in init
 * and is unregistered by BaseActivity.onDestroy. A true VipEvent reposts the VIP refresh through
 * onResultOk.
 */
package com.sydarex.pwc.hwbj4;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.sydarex.pwc.hwbj4.bean.VipEvent;
import com.sydarex.pwc.hwbj4.fragment.MusicShopFragment;
import com.sydarex.pwc.hwbj4.fragment.TreeShopFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The tree shop (tab 0) and the music shop (tab 1).
 */
public class ShopActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores the shown fragment, so none is
            // created.
            showTab(getIntent().getIntExtra("tab", 0));
        }
    }

    @OnClick({R.id.tvTabTree, R.id.tvTabMusic})
    public void onClick(View view) {
        showTab(view.getId() == R.id.tvTabMusic ? 1 : 0);
    }

    /**
     * The trial taken from a shop's offer: the shops refresh as after MainActivity.refreshVip().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VipEvent event) {
        if (event.vip) {
            onResultOk();
        }
    }

    private void showTab(int tab) {
        // replace keeps only one fragment in the container and builds a new one on every click,
        // even for the tab already shown. commitNow applies the change before returning.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, tab == 1 ? new MusicShopFragment() : new TreeShopFragment())
                .commitNow();
    }
}
