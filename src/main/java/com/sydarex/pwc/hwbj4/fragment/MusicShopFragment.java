/*
 * Lists music tracks stored in Realm and lets the user preview them in a paged dialog, then unlock
 * locked tracks by watching a rewarded video ad. A list tap sets selectedIndex and opens the
 * dialog. bindDialogView wires the banner pages and the play icon, and those drive LMediaPlayer
 * through selectItem and refreshRunnable. The unlock area calls showRewardAd; a finished, shown ad
 * leads to unlockMusic, which writes the track to Realm and reopens the dialog. initView must run
 * first, because realm, musicList and mediaPlayer are read unguarded by every later callback.
 * onDestroyView releases all three.
 */
package com.sydarex.pwc.hwbj4.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

import com.bafenyi.zh.bafenyilib.config.BFYConfig;
import com.bfy.adlibrary.BFYAdMethod;
import com.bfy.adlibrary.impl.RewardVideoAdCallBack;
import com.blankj.utilcode.util.ToastUtils;
import com.sydarex.pwc.hwbj4.BaseActivity;
import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.adapter.ShopMusicAdapter;
import com.sydarex.pwc.hwbj4.base.BaseFragment;
import com.sydarex.pwc.hwbj4.bean.Music;
import com.sydarex.pwc.hwbj4.bean.VipEvent;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.DialogUtil;
import com.sydarex.pwc.hwbj4.util.LMediaPlayer;
import com.ms.banner.Banner;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import f.p.a.b.a;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import m.a.a.g_2;
import m.a.a.i_2;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment receives list taps from ShopMusicAdapter and is handed to LMediaPlayer at
 * construction, where onPrepared starts playback.
 */
public class MusicShopFragment extends BaseFragment implements ShopMusicAdapter.OnItemClickListener, MediaPlayer.OnPreparedListener {
    @BindView(R.id.rvMusicShopItem)
    public RecyclerView rvMusicShopItem;
    @BindView(R.id.clBuyVip)
    public ConstraintLayout clBuyVip;
    public Realm realm;
    public RealmResults<Music> musicList;
    public ShopMusicAdapter adapter;
    public TextView unlockText;
    public ImageView adIcon;
    /**
     * Set by the play icon; selectItem plays the selected URL when it is true and pauses when it
     * is false. A settled page change resets it to false.
     */
    public boolean autoPlay = false;
    public LMediaPlayer mediaPlayer;
    /**
     * Index into musicList of the track the dialog acts on. List taps, refreshRunnable and
     * selectItem set it, and the unlock and replay code read it, so it must stay below
     * musicList.size().
     */
    public int selectedIndex = 0;
    public ImageView playIcon;
    /**
     * Latest page reported by the banner; it becomes selectedIndex only when refreshRunnable runs
     * after the debounce.
     */
    public int currentPage;
    /**
     * Mirrors the unlockMusicAmount preference; it is compared with musicList.size() - 1 to decide
     * whether the VIP purchase bar shows.
     */
    public int unlockAmount;
    public Handler handler = new Handler();
    // Refreshes the dialog state once the banner has settled on a new page
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // These views are assigned only in bindDialogView, so this does nothing until a dialog
            // has been bound.
            if (adIcon == null || unlockText == null || playIcon == null)
                return;
            selectedIndex = currentPage;
            autoPlay = false;
            // A preview already playing follows the page: the icon shows pause and the new page's
            // track is requested 500 ms later.
            if (mediaPlayer.isPlaying()) {
                playIcon.setImageResource(R.mipmap.ic_pause);
                new Handler().postDelayed(() -> mediaPlayer.playUrl(Objects.requireNonNull(musicList.get(currentPage)).getMusicUrl()), 500);
            }
            // A track that is locked and not covered by VIP shows the unlock label with the ad
            // icon; any other track shows as owned.
            if (musicList.get(currentPage) != null)
                if (Objects.requireNonNull(musicList.get(currentPage)).isLock() && !Objects.requireNonNull(musicList.get(currentPage)).isVip()) {
                    unlockText.setText(R.string.unlock);
                    adIcon.setVisibility(View.VISIBLE);
                } else {
                    unlockText.setText(R.string.have_this);
                    adIcon.setVisibility(View.GONE);
                }
        }
    };
    /**
     * Three-second guard created by showRewardAd; it is cancelled when the ad shows or the view is
     * destroyed.
     */
    public CountDownTimer loadingTimer;
    public int retryCount = 0;
    /**
     * Becomes true only after the ad is actually shown, and is cleared on each grant, so one show
     * yields at most one unlock.
     */
    public boolean pendingUnlock;

    @Override
    public void onItemClick(final int position) {
        // Every row is rebound before the dialog opens for the tapped position.
        selectedIndex = position;
        adapter.notifyDataSetChanged();
        showBgmDialog();
    }

    public final void bindDialogView(g_2 holder) {
        // With no tracks, the lookups by selectedIndex below would fail, so the dialog is left
        // unbound.
        if (musicList.isEmpty())
            return;
        unlockText = holder.l(R.id.tvUnlockMusic);
        adIcon = holder.l(R.id.ivAd);
        playIcon = holder.l(R.id.ivPlay);

        // Same lock rule as refreshRunnable, applied to the track the dialog opens on.
        if (Objects.requireNonNull(musicList.get(selectedIndex)).isLock() && !Objects.requireNonNull(musicList.get(selectedIndex)).isVip()) {
            unlockText.setText(R.string.unlock);
            adIcon.setVisibility(View.VISIBLE);
        } else {
            unlockText.setText(R.string.have_this);
            adIcon.setVisibility(View.GONE);
        }
        // The icon always starts as play and becomes visible again 500 ms after binding.
        playIcon.setImageResource(R.mipmap.ic_play);
        new Handler().postDelayed(() -> playIcon.setVisibility(View.VISIBLE), 500);

        // The banner is given selectedIndex, the full track list with BannerImageLoader to build
        // each page, and the list size.
        Banner banner = holder.l(R.id.bannerMusic);
        banner.s(selectedIndex);
        banner.w(musicList, new BannerImageLoader());
        banner.v(musicList.size());
        banner.r(0);
        banner.z();
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each new page cancels the pending refresh, so only a page held for 500 ms
                // updates the dialog. For example, swiping past pages 2 and 3 within 500 ms
                // refreshes once, for page 3.
                currentPage = position;
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 500);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The play icon hides while the user drags and returns 300 ms after the pager
                // starts settling.
                if (state == ViewPager.SCROLL_STATE_SETTLING)
                    new Handler().postDelayed(() -> playIcon.setVisibility(View.VISIBLE), 300);
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        playIcon.setVisibility(View.GONE);
                        break;
                }
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoPlay is flipped from the player's current state, then selectItem acts on it
                // for the selected track.
                if (!mediaPlayer.isPlaying()) {
                    autoPlay = true;
                    playIcon.setImageResource(R.mipmap.ic_pause);
                } else {
                    autoPlay = false;
                    playIcon.setImageResource(R.mipmap.ic_play);
                }
                if (musicList.get(selectedIndex) != null)
                    selectItem(selectedIndex);
            }
        });
    }

    public final void selectItem(int position) {
        // false pauses; true plays the track at position by its URL. Either way, position becomes
        // the selected index.
        if (!autoPlay) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.playUrl(Objects.requireNonNull(musicList.get(position)).getMusicUrl());
        }
        selectedIndex = position;
    }

    public final void showBgmDialog() {
        // A new dialog is built on every call, using dialog_show_bgm, the translucent background
        // colour and bindDialogView as its binding step.
        g_2 bgmDialog = g_2.w(requireActivity());
        bgmDialog.h(R.layout.dialog_show_bgm);
        bgmDialog.f(true);
        bgmDialog.e(true);
        bgmDialog.c(ContextCompat.getColor(requireActivity(), R.color.bg_60000));
        bgmDialog.d(this::bindDialogView);
        bgmDialog.t(new i_2.p() {
            @Override
            public void a(g_2 dialog) {
                // Stops any running preview when this dialog callback fires, guarded in case the
                // player is not yet built.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                }
            }

            @Override
            public void b(g_2 dialog) {

            }
        });
        bgmDialog.o(R.id.lnUnlockMusic, (popup, v) -> {
            // Only a locked, non-VIP track starts the reward flow; for an owned track this click
            // does nothing.
            if (Objects.requireNonNull(musicList.get(selectedIndex)).isLock() && !Objects.requireNonNull(musicList.get(selectedIndex)).isVip()) {
                ((BaseActivity) requireActivity()).reportEvent("024_1.0.0_function16");
                showRewardAd();
                popup.k();
            }
        });
        bgmDialog.v();
    }

    @OnClick(R.id.clBuyVip)
    public void onClick() {
        // The purchase dialog gets an empty completion callback. VIP status reaches this fragment
        // through VipEvent and onResume instead.
        DialogUtil.set_buy_vip((BaseActivity) requireActivity(), () -> {

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_shop;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registers for VipEvent, queries every Music row from the music Realm, and builds the
        // adapter and player in that order.
        EventBus.getDefault().register(this);
        realm = Realm.getInstance(CommonUtil.getMusicRealmConfig());
        musicList = realm.where(Music.class).findAll();
        adapter = new ShopMusicAdapter(requireActivity(), musicList, this);
        rvMusicShopItem.setAdapter(adapter);
        // The callback is a static field, so whenever playback ends the current selection is
        // requested again. onDestroyView clears it.
        LMediaPlayer.playCompletionCallBack = new LMediaPlayer.PlayCompletionCallBack() {
            @Override
            public void onResult() {
                mediaPlayer.playUrl(Objects.requireNonNull(musicList.get(selectedIndex)).getMusicUrl());
            }
        };
        mediaPlayer = new LMediaPlayer(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events and the ad timer are stopped before the player and Realm are released, so no
        // later callback reaches them.
        EventBus.getDefault().unregister(this);
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        LMediaPlayer.playCompletionCallBack = null;
        mediaPlayer.release();
        realm.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is forwarded to the hosting activity.
        if (resultCode != Activity.RESULT_OK)
            return;
        ((BaseActivity) requireActivity()).onResultOk();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the unlock count and, in one transaction, copies the current VIP flag into
        // every track, so the lock checks see VIP changes made elsewhere.
        unlockAmount = SPUtils.getInstance().getInt("unlockMusicAmount", 0);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < musicList.size(); i++)
                    Objects.requireNonNull(musicList.get(i)).setVip(CommonUtil.getVip());
            }
        });
        // With 10 tracks, the bar hides for VIP users or once 9 have been unlocked.
        if (CommonUtil.getVip() || unlockAmount == musicList.size() - 1) {
            clBuyVip.setVisibility(View.GONE);
        } else {
            clBuyVip.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds each banner page from a Music item's image, looked up among the app's bundled
     * mipmaps.
     */
    public static class BannerImageLoader implements a<Music> {
        public ApplicationInfo appInfo;

        @Override
        public View a(Context context, int position, Music data) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_music_banner, null);
            ImageView imageView = view.findViewById(R.id.ivMusicPreview);

            appInfo = context.getApplicationInfo();

            // The image URL minus host and extension names a bundled mipmap resource
            String key = data.getImageUrl()
                    .replace(".jpg", "")
                    .replace(".png", "")
                    .replace("http://images.example/music/", "");
            int resID = context.getResources().getIdentifier(key, "mipmap", appInfo.packageName);

            Glide.with(context).load(resID).into(imageView);
            return view;
        }
    }

    /**
     * Shows loading, starts the timeout, then requests a reward video. The callbacks below either
     * grant the unlock or report failure.
     */
    public void showRewardAd() {
        ((BaseActivity) requireActivity()).showLoading();

        // Gives up waiting if the ad has not been shown within three seconds
        loadingTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                ((BaseActivity) requireActivity()).hideLoading();
                // On timeout, a retryCount of 2 grants the unlock anyway, and any other value
                // shows a retry toast. Both paths then set retryCount to 1.
                if (retryCount == 2) {
                    retryCount = 1;
                    unlockMusic(true);
                    pendingUnlock = false;
                } else {
                    ToastUtils.showShort("加载失败，请重试！");
                    retryCount = 1;
                }
            }
        };
        loadingTimer.start();

        // Cleared before the request so an earlier show cannot leave a grant pending.
        pendingUnlock = false;

        BFYAdMethod.showRewardVideoAd(requireActivity(), true, BFYConfig.getAdServer(), BFYConfig.getOtherParamsForKey("adJson", ""), new RewardVideoAdCallBack() {
            @Override
            public void onShowRewardVideo(boolean adNeedShow) {
                // Cancelling here keeps the timeout from also hiding loading or granting an
                // unlock.
                if (loadingTimer != null)
                    loadingTimer.cancel();
                // The fragment may have been detached while the ad ran, and requireActivity would
                // then throw.
                if (!isAdded())
                    return;
                new Handler().postDelayed(() -> ((BaseActivity) requireActivity()).hideLoading(), 300);
                pendingUnlock = true;

                ((BaseActivity) requireActivity()).reportEvent("025_1.0.0_ad5");
            }

            @Override
            public void onCloseRewardVideo(boolean isVideoDataFinish) {
                if (!isAdded())
                    return;
                // An unlock needs both a finished video and a prior show; an unfinished close only
                // shows a toast.
                if (isVideoDataFinish) {
                    if (pendingUnlock) {
                        unlockMusic(true);
                        pendingUnlock = false;
                    }
                } else {
                    ToastUtils.showShort("未看完，不能获取奖励！");
                }
            }

            @Override
            public void onErrorRewardVideo(boolean isError, String platform, int errorCode, boolean otherAdNeedShow) {
                if (!isError)
                    return;
                HashMap<String, String> map = new HashMap<>();
                boolean tt = platform.equals("tt");
                map.put(tt ? "chuanshanjia" : "youlianghui", String.valueOf(errorCode));

            }

            @Override
            public void onGetReward(boolean isVideoDataFinish, int rewardAmount, String rewardType, int rewardAdId, String adCode) {

            }
        });

    }

    /**
     * The event is reported even when res is false. Only true unlocks the selectedIndex track in
     * Realm, persists the incremented count, updates the buy bar and reopens the dialog so it
     * rebinds with the track owned.
     */
    public void unlockMusic(boolean res) {
        ((BaseActivity) requireActivity()).reportEvent("026_1.0.0_ad6");
        if (!res)
            return;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Objects.requireNonNull(musicList.get(selectedIndex)).setLock(false);
            }
        });
        SPUtils.getInstance().put("unlockMusicAmount", ++unlockAmount);
        int unlockAmount = SPUtils.getInstance().getInt("unlockMusicAmount");
        if (unlockAmount == musicList.size() - 1) {
            clBuyVip.setVisibility(View.GONE);
        } else {
            clBuyVip.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        showBgmDialog();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VipEvent event) {
        // Only a detached fragment or a non-VIP event is ignored; otherwise every track takes the
        // VIP flag and the buy bar hides.
        if (!isAdded())
            return;
        if (!event.vip)
            return;
        unlockAmount = SPUtils.getInstance().getInt("unlockMusicAmount", 0);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < musicList.size(); i++)
                    Objects.requireNonNull(musicList.get(i)).setVip(CommonUtil.getVip());
            }
        });
        clBuyVip.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Invoked once the media source is ready, so playback never starts before preparation.
        mediaPlayer.play();
    }

    @Override
    public void onStop() {
        // Leaving the screen pauses playback rather than releasing it; release happens in
        // onDestroyView.
        super.onStop();
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }
}
