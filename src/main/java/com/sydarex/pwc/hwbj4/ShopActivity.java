package com.sydarex.pwc.hwbj4;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.sydarex.pwc.hwbj4.fragment.MusicShopFragment;
import com.sydarex.pwc.hwbj4.fragment.TreeShopFragment;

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
        if (savedInstanceState == null) {
            showTab(getIntent().getIntExtra("tab", 0));
        }
    }

    @OnClick({R.id.tvTabTree, R.id.tvTabMusic})
    public void onClick(View view) {
        showTab(view.getId() == R.id.tvTabMusic ? 1 : 0);
    }

    private void showTab(int tab) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, tab == 1 ? new MusicShopFragment() : new TreeShopFragment())
                .commitNow();
    }
}
