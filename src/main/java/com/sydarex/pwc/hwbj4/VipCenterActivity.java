/*
 * Finishes with RESULT_OK only from the DialogUtil callback. Leaving by the back icon sets no
 * result, so the caller gets RESULT_CANCELED.
 */
package com.sydarex.pwc.hwbj4;

import android.os.Bundle;

import butterknife.OnClick;

import com.sydarex.pwc.hwbj4.util.DialogUtil;

/**
 * Offers the VIP trial; returns RESULT_OK once it is granted.
 */
public class VipCenterActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_center;
    }

    @Override
    public void init(Bundle savedInstanceState) {
    }

    @OnClick(R.id.tvGetVip)
    public void onGetVip() {
        DialogUtil.set_buy_vip(this, () -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @OnClick(R.id.ivBack)
    public void onBack() {
        finish();
    }
}
