/*
 * Adds OverviewFragment on first creation only, because the fragment manager restores it after
 * recreation. The back icon just finishes the screen.
 */
package com.sydarex.pwc.hwbj4;

import android.os.Bundle;

import butterknife.OnClick;

import com.sydarex.pwc.hwbj4.fragment.OverviewFragment;

public class StatisticsActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_statistics;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, new OverviewFragment()).commitNow();
        }
    }

    @OnClick(R.id.ivBack)
    public void onBack() {
        finish();
    }
}
