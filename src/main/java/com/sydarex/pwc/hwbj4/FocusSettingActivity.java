/*
 * Switches between the setup fragment (tab 0) and the group list (tab 1) by visibility only, so
 * both stay alive. groupList is a live Realm query of settings with isMyGroup true and is shared
 * with the adapter. A GroupRefreshEvent makes the adapter rebind it. A group click copies the
 * group into a new bean, sets the focus flags and starts PlantingActivity with it.
 */
package com.sydarex.pwc.hwbj4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.sydarex.pwc.hwbj4.adapter.MyGroupAdapter;
import com.sydarex.pwc.hwbj4.bean.FocusSettingBean;
import com.sydarex.pwc.hwbj4.bean.GroupRefreshEvent;
import com.sydarex.pwc.hwbj4.fragment.PlantSettingFragment;
import com.sydarex.pwc.hwbj4.util.CommonUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab 0 sets up a focus, tab 1 lists the saved groups; a group starts a focus with its setting.
 */
public class FocusSettingActivity extends BaseActivity implements MyGroupAdapter.GroupListener {
    @BindView(R.id.flContainer)
    FrameLayout flContainer;
    @BindView(R.id.rvGroup)
    RecyclerView rvGroup;
    private RealmResults<FocusSettingBean> groupList;
    private MyGroupAdapter groupAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_focus_setting;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // A RealmResults follows later writes. The rows change only once the adapter is notified.
        groupList = Realm.getInstance(CommonUtil.getFocusSettingRealmConfig()).where(FocusSettingBean.class).equalTo("isMyGroup", true).findAll();
        groupAdapter = new MyGroupAdapter(this, groupList, this);
        rvGroup.setAdapter(groupAdapter);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, new PlantSettingFragment()).commitNow();
        }
        // The screen always opens on the setup tab, even after recreation.
        selectTab(0);
    }

    @OnClick({R.id.tvTabSetting, R.id.tvTabGroup})
    public void onClick(View view) {
        // Any id other than tvTabGroup falls to tab 0.
        selectTab(view.getId() == R.id.tvTabGroup ? 1 : 0);
    }

    public void selectTab(int tab) {
        flContainer.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        rvGroup.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GroupRefreshEvent event) {
        if (event.refresh) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPositionSelected(int position) {
    }

    @Override
    public void onGroupClick(int index) {
        FocusSettingBean group = groupList.get(index);
        // A new unmanaged bean is filled field by field so the parcel for the extra carries plain
        // values. isMyGroup stays false in the copy.
        FocusSettingBean focusSetting = new FocusSettingBean();
        focusSetting.setTreeName(group.getTreeName());
        focusSetting.setTagName(group.getTagName());
        focusSetting.setMusic(group.getMusic());
        focusSetting.setSettingTime(group.getSettingTime());
        // Both flags go to the default SPUtils store before the planting screen starts.
        SPUtils.getInstance().put("isResting", false);
        SPUtils.getInstance().put("isFocusing", true);
        startActivity(new Intent(this, PlantingActivity.class).putExtra("focusSetting", focusSetting));
    }
}
