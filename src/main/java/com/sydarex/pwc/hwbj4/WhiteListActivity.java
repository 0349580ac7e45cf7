/*
 * Lists every package from Utils.getAllApps as an AppItem with its label and hands the list to
 * WhiteListAdapter. A RESULT_OK answer to request 1007 posts the VIP refresh and rebinds every
 * row.
 */
package com.sydarex.pwc.hwbj4;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.sydarex.pwc.hwbj4.adapter.WhiteListAdapter;
import com.sydarex.pwc.hwbj4.util.Utils;

import app.core.data.local.model.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps, each checked when it is on the white list.
 */
public class WhiteListActivity extends BaseActivity {
    @BindView(R.id.rvWhiteList)
    RecyclerView rvWhiteList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_white_list;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        List<AppItem> apps = new ArrayList<>();
        for (PackageInfo info : Utils.getAllApps(this)) {
            // loadLabel gives the label the launcher shows, rather than the package name.
            apps.add(new AppItem(info.applicationInfo.loadLabel(getPackageManager()).toString(), info.packageName));
        }
        rvWhiteList.setAdapter(new WhiteListAdapter(this, apps, () -> {
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match. Any other result leaves the list
        // unchanged.
        if (requestCode == 1007 && resultCode == RESULT_OK) {
            onResultOk();
            // The adapter is always set in init, which runs before any result can arrive.
            rvWhiteList.getAdapter().notifyDataSetChanged();
        }
    }
}
