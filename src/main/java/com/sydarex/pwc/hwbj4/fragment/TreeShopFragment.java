/*
 * Lists the tree items stored in Realm and lets the user unlock a locked one by watching a reward
 * video, or buy VIP instead. initView opens a Realm and passes a live query of every TreeItem to
 * the adapter. onResume and refresh events copy the VIP state into each item and decide whether
 * the buy-VIP bar shows. Tapping an item opens a dialog with a banner of all trees, and its unlock
 * button starts the ad. A granted reward clears that tree's lock, raises the stored unlock count
 * and reopens the dialog. currentPosition is the shared state linking the list, the banner page
 * and the reward.
 */
package com.sydarex.pwc.hwbj4.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import app.model.RefreshEvent;
import com.sydarex.pwc.hwbj4.bean.TreeItem;
import com.sydarex.pwc.hwbj4.base.BaseFragment;

import com.bafenyi.zh.bafenyilib.config.BFYConfig;
import com.bfy.adlibrary.BFYAdMethod;
import com.bfy.adlibrary.impl.RewardVideoAdCallBack;
import com.blankj.utilcode.util.ToastUtils;
import com.sydarex.pwc.hwbj4.BaseActivity;
import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.adapter.ShopTreeAdapter;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.DialogUtil;
import com.ms.banner.Banner;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import f.p.a.b.a;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import m.a.a.g_2;

import org.greenrobot.eventbus.ThreadMode;

public class TreeShopFragment extends BaseFragment implements ShopTreeAdapter.ItemClickListener {
    public static final String TAG = "TreeShopFragment";
    @BindView(R.id.rvTreeShopItem)
    RecyclerView rvTreeShopItem;
    /**
     * Live query over every TreeItem in this fragment's Realm; it is valid only while realm is
     * open, so it must not be used after onDestroyView closes it.
     */
    private RealmResults<TreeItem> treeList;
    @BindView(R.id.clBuyVip)
    ConstraintLayout clBuyVip;
    /**
     * Cached copy of the stored unlockTreeAmount count; reloaded in onResume and on refresh
     * events, raised by one in grantReward.
     */
    private int unlockAmount;
    private ShopTreeAdapter adapter;
    /**
     * Index into treeList of the tree being shown or unlocked; set by list taps and banner page
     * changes, read by the dialog and by grantReward.
     */
    private int currentPosition = 0;

    private Realm realm;

    private g_2 dialog;
    /**
     * Checked when the loading timer runs out: the value 2 grants the reward there, and any other
     * value shows the load-failure toast; both branches leave it at 1.
     */
    private int loadStep = 0;
    /**
     * Set only once the ad has shown, so the close callback grants a reward at most once per shown
     * ad.
     */
    private boolean rewardGranted;
    /**
     * Fallback timer for the ad load; cancelled when the ad shows and when the view is destroyed.
     */
    private CountDownTimer loadingTimer;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tree_shop;
    }

    @OnClick({R.id.clBuyVip})
    public void onClick() {
        // Opens the VIP purchase dialog with a callback that does nothing.
        DialogUtil.set_buy_vip((BaseActivity) requireActivity(), () -> {
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, so each rebuilt view is registered only once.
        EventBus.getDefault().unregister(this);
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        // Closed after the timer is cancelled, because treeList and every transaction depend on
        // this instance.
        realm.close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        // Ignored while detached, when the views and activity below are unusable, and when the
        // event does not ask for a refresh.
        if (!isAdded()||!event.refresh) return;
        unlockAmount = SPUtils.getInstance().getInt("unlockTreeAmount", 0);
        // Same steps as onResume, plus an adapter refresh, because the VIP flag of every row may
        // have changed.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                for (int i = 0; i < treeList.size(); i++) {
                    //解锁会员资格
                    Objects.requireNonNull(treeList.get(i)).setVip(CommonUtil.getVip());
                }
            }
        });
        Log.i(TAG, "unlockTreeAmount: " + unlockAmount);
        // Example: with 5 trees the bar hides once the count is 4; the test is equality, not at
        // least.
        if (CommonUtil.getVip() || unlockAmount == treeList.size() - 1) {
            //是vip或已解锁所有的树，隐藏购买vip；否则显示
            clBuyVip.setVisibility(View.GONE);
        } else {
            clBuyVip.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Opened here and closed in onDestroyView, so each view lifetime owns one Realm instance.
        realm = Realm.getInstance(CommonUtil.getTreeRealmConfig());
        treeList = realm.where(TreeItem.class).findAll();
        // Passing this fragment as the listener routes item taps to onItemClick.
        adapter = new ShopTreeAdapter(requireActivity(), treeList, this);
        rvTreeShopItem.setAdapter(adapter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked: any request that returns RESULT_OK is forwarded to the
        // activity, and all other codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                ((BaseActivity) requireActivity()).onResultOk();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        unlockAmount = SPUtils.getInstance().getInt("unlockTreeAmount", 0);
        // Writes to managed Realm objects need a transaction; each item's VIP flag is overwritten
        // with the current membership state.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                for (int i = 0; i < treeList.size(); i++) {
                    //解锁会员资格
                    Objects.requireNonNull(treeList.get(i)).setVip(CommonUtil.getVip());
                }
            }
        });
        Log.i(TAG, "unlockTreeAmount: " + unlockAmount);
        if (CommonUtil.getVip() || unlockAmount == treeList.size() - 1) {
            //是vip或已解锁所有的树，隐藏购买vip；否则显示
            clBuyVip.setVisibility(View.GONE);
        } else {
            clBuyVip.setVisibility(View.VISIBLE);
        }
    }

    private void bindDialogView(g_2 holder) {
        // Guards the get(currentPosition) calls below, which would fail on an empty list.
        if (treeList.isEmpty()) return;
        TextView unlockText = holder.l(R.id.tvUnlockTree);
        ImageView adIcon = holder.l(R.id.ivAd);
        //立即解锁默认显示，看广告图标
        if (Objects.requireNonNull(treeList.get(currentPosition)).isLock() && !Objects.requireNonNull(treeList.get(currentPosition)).isVip()) {
            unlockText.setText(R.string.unlock);
            adIcon.setVisibility(View.VISIBLE);
        } else {
            unlockText.setText(R.string.have_this);
            adIcon.setVisibility(View.GONE);
        }
        Banner treeBannerView = holder.l(R.id.bannerTree);
        treeBannerView.s(currentPosition);
        treeBannerView.w(treeList, new TreeBannerHolder());
        treeBannerView.v(treeList.size());
        treeBannerView.r(0);
        treeBannerView.z();
        // Keeps currentPosition in step with the visible page, so the unlock button and
        // grantReward act on the tree the user swiped to, not only the one tapped in the list.
        treeBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (Objects.requireNonNull(treeList.get(currentPosition)).isLock() && !Objects.requireNonNull(treeList.get(currentPosition)).isVip()) {
                    unlockText.setText(R.string.unlock);
                    adIcon.setVisibility(View.VISIBLE);
                } else {
                    unlockText.setText(R.string.have_this);
                    adIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void dismissDialog() {
        // Does nothing when no dialog has been created yet.
        if (dialog != null && dialog.n())
            dialog.k();
    }

    private void showTreeDialog() {
        Log.i(TAG, "currentTreePosition: " + currentPosition);
        // A new dialog is built on each call; the field keeps the latest one for dismissDialog.
        dialog = g_2.w(requireActivity());
        dialog.h(R.layout.dialog_show_trees).f(true).e(true)
                .c(ContextCompat.getColor(requireActivity(), R.color.bg_60000))
                .d(this::bindDialogView)
                .o(R.id.lnUnlockTree, (holder, v) -> {
                    //立即解锁
                    if (Objects.requireNonNull(treeList.get(currentPosition)).isLock() && !Objects.requireNonNull(treeList.get(currentPosition)).isVip()) {
                        //锁定并且未解锁，点击解锁，看视频广告
                        ((BaseActivity) requireActivity()).reportEvent("020_1.0.0_function14");
                        // Locked non-VIP trees go to the reward video; for owned trees the button
                        // only refreshes the list.
                        startRewardVideo();
                    } else {
                        //已经解锁，刷新列表
                        adapter.notifyDataSetChanged();
                    }
                }).v();
    }

    public void startRewardVideo() {
        ((BaseActivity) requireActivity()).showLoading();
        // Three-second fallback: if the show callback has not cancelled it by then, the spinner is
        // hidden here.
        this.loadingTimer = new CountDownTimer(3000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                ((BaseActivity) requireActivity()).hideLoading();
                if (loadStep == 2) {
                    loadStep = 1;
                    grantReward(true);
                    rewardGranted = false;
                } else {
                    ToastUtils.showShort("加载失败，请重试！");
                    loadStep = 1;
                }
            }
        }.start();
        // Cleared before the ad is requested, so a stale true from an earlier ad cannot grant this
        // one.
        rewardGranted = false;
        BFYAdMethod.showRewardVideoAd(requireActivity(), true, BFYConfig.getAdServer(), BFYConfig.getOtherParamsForKey("adJson",""), new RewardVideoAdCallBack() {
            @Override
            public void onShowRewardVideo(boolean isSuccess) {
                // The ad showed, so the fallback timer must not fire and show its failure toast.
                if (loadingTimer != null) {
                    loadingTimer.cancel();
                }
                // Callbacks can arrive after the fragment is detached, when requireActivity would
                // throw.
                if (!isAdded()) return;
                new Handler().postDelayed(() -> ((BaseActivity) requireActivity()).hideLoading(), 300);
                rewardGranted = true;
                // The tree dialog closes while the ad plays; grantReward reopens it afterwards.
                dismissDialog();
                ((BaseActivity) requireActivity()).reportEvent("021_1.0.0_ad3");
            }

            @Override
            public void onCloseRewardVideo(boolean isSuccess) {
                if (!isAdded()) return;
                if (isSuccess) {
                    // Grants only if the show callback ran first, then clears the flag so a
                    // repeated close grants nothing more.
                    if (rewardGranted) {
                        grantReward(true);
                        rewardGranted = false;
                    }
                } else {
                    ToastUtils.showShort("未看完，不能获取奖励！");
                }
            }

            @Override
            public void onGetReward(boolean isSuccess, int statusCode, String message, int type, String platform) {
            }

            @Override
            public void onErrorRewardVideo(boolean isSuccess, String message, int type, boolean fromBFYLoad) {
                if (!isSuccess) return;
                HashMap<String, String> keyMap = new HashMap<>();
                keyMap.put(message.equals("tt") ? "chuanshanjia" : "youlianghui", String.valueOf(type));
            }
        });
    }

    public void grantReward(boolean success) {
        ((BaseActivity) requireActivity()).reportEvent("022_1.0.0_ad4");
        // The event is reported before this check, so it is logged even when success is false.
        if (!success) return;

        // Only the tree at currentPosition is unlocked, so currentPosition must still point at the
        // tree the ad was for.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                //解锁树根
                Objects.requireNonNull(treeList.get(currentPosition)).setLock(false);
            }
        });
        // 增加解锁树根的数量
        unlockAmount++;
        SPUtils.getInstance().put("unlockTreeAmount", unlockAmount);
        // Reads the count back from storage and, unlike onResume, ignores VIP state; example: with
        // 6 trees the fifth unlock makes the count 5 and hides the bar.
        if (SPUtils.getInstance().getInt("unlockTreeAmount") == treeList.size() - 1) {
            //已经解锁除了vip的所有树根，去掉购买vip提示
            clBuyVip.setVisibility(View.GONE);
        } else {
            //没解锁完所有树根，显示购买vip提示
            clBuyVip.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // Reopens the dialog, where the newly unlocked tree now shows the owned label.
        showTreeDialog();
    }

    @Override
    public void onItemClick(int position) {
        currentPosition = position;
        // Redraws the list before the dialog opens at the chosen position.
        adapter.notifyDataSetChanged();
        showTreeDialog();
    }

    /**
     * Builds each banner page for a TreeItem, mapping its image URL to a bundled mipmap resource.
     */
    private static class TreeBannerHolder implements a<TreeItem> {
        private ApplicationInfo appInfo;

        /**
         * 实例化页面
         */
        @Override
        public View a(Context context, int position, TreeItem data) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tree_banner, null);
            ImageView ivTreeItem = view.findViewById(R.id.ivTreePreview);
            appInfo = context.getApplicationInfo();
            // Removes the .jpg or .png extension and the URL prefix to leave a resource name; for
            // example, the prefix followed by oak.png becomes oak.
            String resName = data.getImageUrl().replace(".jpg", "").replace(".png", "").replace("http://assets.example/trees/", "");
            // getIdentifier returns 0 when the app package has no mipmap of that name.
            int resId = context.getResources().getIdentifier(resName, "mipmap", appInfo.packageName);
            Glide.with(context).load(resId).into(ivTreeItem);
            return view;
        }

    }
}
