/*
 * Lets the user pick a focus duration, a tag, a tree and a background track, then either starts a
 * planting session or stores the combination as a "my group" setting. initView opens five Realm
 * instances and must run initTimePicker before initTags, initTrees and the music lookup, because
 * it loads the non-group settings, the result records and the newest record that all three use as
 * the source of the initial choice. Tree and music choices each keep a browsing position
 * (treePosition, musicIndex) that the carousel dialogs move, and a committed index
 * (selectedTreeIndex, selectedMusicIndex) that saving and planting read. Locked items are
 * committed only after a rewarded video. VIP status is pushed onto every tree and track in
 * onResume, and onDestroyView releases the player and closes all Realms.
 */
package com.sydarex.pwc.hwbj4.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.sydarex.pwc.hwbj4.BaseActivity;
import com.sydarex.pwc.hwbj4.FocusSettingActivity;
import com.sydarex.pwc.hwbj4.PlantingActivity;
import com.sydarex.pwc.hwbj4.R;
import com.sydarex.pwc.hwbj4.adapter.MyGroupAdapter;
import com.sydarex.pwc.hwbj4.adapter.TagAdapter;
import com.sydarex.pwc.hwbj4.adapter.TreeAdapter;
import com.sydarex.pwc.hwbj4.base.BaseFragment;
import com.sydarex.pwc.hwbj4.bean.FocusResult;
import com.sydarex.pwc.hwbj4.bean.FocusSettingBean;
import com.sydarex.pwc.hwbj4.bean.GroupRefreshEvent;
import com.sydarex.pwc.hwbj4.bean.Music;
import com.sydarex.pwc.hwbj4.bean.TagItem;
import com.sydarex.pwc.hwbj4.bean.TreeItem;
import com.sydarex.pwc.hwbj4.bean.VipEvent;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.Constants;
import com.sydarex.pwc.hwbj4.util.DialogUtil;
import com.sydarex.pwc.hwbj4.util.LMediaPlayer;
import com.sydarex.pwc.hwbj4.view.BitmapScrollPicker;
import com.sydarex.pwc.hwbj4.view.ScrollPickerView;
import com.ms.banner.Banner;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import m.a.a.g_2;
import m.a.a.i_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 植树设定片段：处理计时、标签、树木、音乐等设置
public class PlantSettingFragment extends BaseFragment implements ScrollPickerView.ScrollPickerListener, TagAdapter.TagClickListener, TreeAdapter.TreeClickListener, MediaPlayer.OnPreparedListener, MyGroupAdapter.GroupListener {
    @BindView(R.id.pickerTime) // 时间选择器
    BitmapScrollPicker pickerTime;
    @BindView(R.id.tvTime) // 时间显示文本
    TextView tvTime;
    @BindView(R.id.rvTagItem) // 标签列表视图
    RecyclerView rvTagItem;
    @BindView(R.id.rvTreeItem) // 树木列表视图
    RecyclerView rvTreeItem;
    @BindView(R.id.ivVip) // VIP标识图标
    ImageView ivVip;
    @BindView(R.id.tvMusicChoose) // 选择的音乐名称
    TextView tvMusicChoose;
    @BindView(R.id.tvPlant) // 种树按钮
    TextView tvPlant;
    @BindView(R.id.clAddGroup) // 添加到我的分组按钮
    ConstraintLayout clAddGroup;

    /**
     * Each Realm is opened in initView with its own configuration and closed in onDestroyView; the
     * RealmResults fields below are tied to these instances and cannot be read once they are
     * closed.
     */
    private Realm focusResultRealm; // Realm数据库实例，用于焦点结果
    private Realm musicRealm; // Realm数据库实例，用于音乐
    private Realm tagRealm; // Realm数据库实例，用于标签
    private Realm treeRealm; // Realm数据库实例，用于树木
    private Realm focusRealm; // Realm数据库实例，用于专注设置

    /**
     * Settings with isMyGroup true; handed to MyGroupAdapter after a group entry is added.
     */
    private RealmResults<FocusSettingBean> groupList; // 分组列表数据
    private RealmResults<Music> musicList; // 音乐列表数据
    /**
     * Every stored tree in query order; positions in this list are the indices used by
     * treePosition, selectedTreeIndex and the tree adapter.
     */
    private RealmResults<TreeItem> treeList; // 树木列表数据
    /**
     * Only settings with isMyGroup false, filled by initTimePicker; when it holds exactly one
     * entry or there are no records, its first entry drives the initial time, tag, tree and music.
     */
    private RealmResults<FocusSettingBean> focusSettings; // 焦点设置列表数据
    /**
     * All focus results; when this list is empty the first default setting is used instead of
     * latestRecord.
     */
    private RealmResults<FocusResult> recordList; // 焦点结果列表数据

    private MyGroupAdapter groupAdapter; // 分组适配器
    private g_2 dialog; // 对话框
    private TagAdapter tagAdapter; // 标签适配器
    private TreeAdapter treeAdapter; // 树木适配器
    /**
     * Last tree found by name in initTrees; it is used only for the image URL comparison there.
     */
    private TreeItem selectedTree; // 选中的树木对象
    /**
     * Committed tree position that saving and planting read; stays 0 when initTrees finds no image
     * match.
     */
    private int selectedTreeIndex; // 选中树木的索引
    /**
     * Committed track position; musicIndex is only the one being browsed in the dialog.
     */
    private int selectedMusicIndex; // 选中音乐的索引
    private LMediaPlayer mediaPlayer; // 媒体播放器
    /**
     * Desired state for togglePlayback: true makes it play the current track from its URL, false
     * makes it pause.
     */
    private boolean musicPlaying = false; // 音乐是否正在播放
    /**
     * Newest focus result by startTime, loaded in initTimePicker; null when there are no records.
     */
    private FocusResult latestRecord; // 最新的焦点记录
    /**
     * Views inside the music dialog, bound by initMusicDialog; they stay null until the dialog has
     * been filled with at least one track, which pageChangeRunnable checks before using them.
     */
    private ImageView adImage;
    private TextView unlockMusicText;
    /**
     * Built once by initTags with one item per entry of Constants.TAG_NAME; tagIndex is a position
     * in this list.
     */
    private List<TagItem> tags = new ArrayList<>(); // 标签列表
    private int tagIndex; // 选中标签的索引
    /**
     * Tree being browsed or clicked; it differs from selectedTreeIndex while a locked tree waits
     * for its reward.
     */
    private int treePosition = 0; // 树木位置索引
    /**
     * Track being browsed in the music dialog; reset to the committed index each time the dialog
     * opens.
     */
    private int musicIndex = 0; // 音乐索引
    private SPUtils preferences = SPUtils.getInstance(); // 偏好设置实例
    /**
     * Main-thread handler used to debounce music banner page changes.
     */
    private Handler handler = new Handler(); // 处理器
    /**
     * Set true when the reward video is shown, and cleared before each request and after a grant,
     * so one viewing unlocks at most once.
     */
    private boolean adWatched; // 广告是否已观看
    // 页面切换运行任务
    Runnable pageChangeRunnable = new Runnable() {
        @Override
        public void run() {
            // 检查控件是否已初始化
            if (adImage == null || unlockMusicText == null || playImage == null) {
                return;
            }
            musicIndex = bannerPosition;
            musicPlaying = false;
            if (mediaPlayer.isPlaying()) {
                playImage.setImageResource(R.mipmap.ic_pause);
                // Keeps playback going across pages by loading the newly selected track's URL
                // after a further delay.
                new Handler().postDelayed(() -> mediaPlayer.playUrl(Objects.requireNonNull(musicList.get(bannerPosition)).getMusicUrl()), 500);
            }
            // 检查当前音乐状态
            if (musicList.get(bannerPosition) == null) {
                return;
            }
            // 根据音乐状态更新UI
            if (Objects.requireNonNull(musicList.get(bannerPosition)).isLock() && !Objects.requireNonNull(musicList.get(bannerPosition)).isVip()) {
                unlockMusicText.setText(R.string.unlock);
                adImage.setVisibility(View.VISIBLE);
            } else {
                unlockMusicText.setText(R.string.choose);
                adImage.setVisibility(View.GONE);
            }
        }
    };
    private ImageView playImage; // 播放按钮
    private int adState = 0; // 广告状态
    /**
     * Last page reported by the music banner, read by pageChangeRunnable.
     */
    private int bannerPosition; // 横幅位置
    /**
     * Three-second guard started by showRewardAd and cancelled when the ad shows or the fragment
     * stops.
     */
    private CountDownTimer timeoutTimer; // 广告超时计时器
    private g_2 treeDialog;

    // 初始化音乐选择弹窗
    private void initMusicDialog(g_2 holder) {
        // With no tracks, the views stay unbound and the play button never gets a listener.
        if (musicList.isEmpty()) {
            return;
        }
        unlockMusicText = holder.l(R.id.tvUnlockMusic);
        adImage = holder.l(R.id.ivAd);
        playImage = holder.l(R.id.ivPlay);
        if (Objects.requireNonNull(musicList.get(musicIndex)).isLock() && !Objects.requireNonNull(musicList.get(musicIndex)).isVip()) {
            unlockMusicText.setText(R.string.unlock);// 显示“解锁”
            adImage.setVisibility(View.VISIBLE);// 显示广告图标
        } else {
            unlockMusicText.setText(R.string.choose); // 显示“选择”
            adImage.setVisibility(View.GONE);// 隐藏广告图标
        }
        playImage.setImageResource(R.mipmap.ic_play);// 设置初始播放按钮图标
        // The play button appears 500 ms later, after the carousel has been set up.
        new Handler().postDelayed(() -> playImage.setVisibility(View.VISIBLE), 500); // 延迟显示播放按钮
        // 初始化音乐轮播图
        Banner musicBanner = holder.l(R.id.bannerMusic);
        // The carousel is given selectedMusicIndex, the track list and its size, and
        // MusicBannerLoader to build each page.
        musicBanner.s(selectedMusicIndex);
        musicBanner.w(musicList, new MusicBannerLoader());
        musicBanner.v(musicList.size());
        musicBanner.r(0);
        musicBanner.z();
        musicBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                bannerPosition = position; // 更新当前位置
                handler.removeCallbacks(pageChangeRunnable); // 移除之前的回调
                handler.postDelayed(pageChangeRunnable, 500); // 延迟执行页面切换回调
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The play button hides while dragging and reappears 300 ms after release.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        playImage.setVisibility(View.GONE); // 拖动时隐藏播放按钮
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        // 松手后延迟显示播放按钮
                        new Handler().postDelayed(() -> playImage.setVisibility(View.VISIBLE),300);
                        break;
                }
            }
        });
        playImage.setOnClickListener(new View.OnClickListener() {
            // 点击播放按钮
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                if (!mediaPlayer.isPlaying()) {
                    musicPlaying = true;
                    playImage.setImageResource(R.mipmap.ic_pause); // 切换为暂停图标
                } else {
                    musicPlaying = false;
                    playImage.setImageResource(R.mipmap.ic_play); // 切换为播放图标
                }
                // 播放或暂停音乐
                if (musicList.get(musicIndex) != null) {
                    togglePlayback();
                }
            }
        });
    }

    // 初始化树木选择对话框
    private void initTreeDialog(g_2 holder) {
        // 检查树列表是否为空
        if (treeList.isEmpty()) {
            return;
        }
        // 获取UI控件
        TextView unlockTreeText = holder.l(R.id.tvUnlockTree);
        ImageView adImageView = holder.l(R.id.ivAd);
        // 根据当前树的解锁状态更新UI
        if (Objects.requireNonNull(treeList.get(treePosition)).isLock() && !Objects.requireNonNull(treeList.get(treePosition)).isVip()) {
            unlockTreeText.setText(R.string.unlock);// 显示“解锁”
            adImageView.setVisibility(View.VISIBLE); // 显示广告图标
        } else {
            unlockTreeText.setText(R.string.choose);// 显示“选择”
            adImageView.setVisibility(View.GONE);// 隐藏广告图标
        }
        // 初始化树的横幅轮播图
        Banner treeBanner = holder.l(R.id.bannerTree);
        treeBanner.s(treePosition);
        treeBanner.w(treeList, new TreeBannerLoader());
        treeBanner.v(treeList.size());
        treeBanner.r(0);
        treeBanner.z();
        treeBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                treePosition = position; // 更新当前树的位置
                if (Objects.requireNonNull(treeList.get(position)).isLock() && !Objects.requireNonNull(treeList.get(position)).isVip()) {
                    unlockTreeText.setText(R.string.unlock); // 显示“解锁”
                    adImageView.setVisibility(View.VISIBLE); // 显示广告图标
                } else {
                    unlockTreeText.setText(R.string.choose); // 显示“选择”
                    adImageView.setVisibility(View.GONE); // 隐藏广告图标
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // 关闭弹窗
    public void dismissDialog() {
        if (dialog != null) {
            dialog.k(); // 调用对话框的关闭方法
        }
    }

    // 将标签名称映射到索引
    private int tagNameToIndex(String name) {
        switch (name) {
            case "工作": return 6;
            case "学习": return 1;
            case "娱乐": return 4;
            case "运动": return 2;
            case "休息": return 3;
            case "社交": return 5;
            case "游戏": return 7;
            case "其他": return 8;
            default: return 0;
        }
    }

    // 初始化标签列表
    private void initTags() {
        int index;
        // The same condition chooses the source in initTimePicker, initTrees and initView, so
        // time, tag, tree and music all come from one place.
        if (focusSettings.size() == 1 || recordList.isEmpty()) {
            // 如果只有一个设置或没有记录，则使用第一个设置的标签
            index = tagNameToIndex(focusSettings.get(0).getTagName());
        } else {
            // 否则使用最新记录的标签
            index = tagNameToIndex(latestRecord.getTagName());
        }
        tagIndex = index;
        // 初始化所有标签
        for (int i = 0; i < Constants.TAG_NAME.length; i++) {
            TagItem tagItem = new TagItem();
            tagItem.setName(Constants.TAG_NAME[i]);
            tagItem.setColorRes(Constants.TAG_COLOR[i]);
            if (i == index) {
                tagItem.setSelected(true);// 标记选中的标签
            }
            // Stops building if the fragment has been detached, because the adapter below needs
            // requireActivity.
            if (!isAdded()) {
                return;
            }
            tags.add(tagItem);
        }
        // 设置标签适配器
        tagAdapter = new TagAdapter(requireActivity(), tags, this);
        rvTagItem.setAdapter(tagAdapter);
        rvTagItem.scrollToPosition(index);// 滚动到选中的标签位置
    }

    // 初始化树木列表
    private void initTrees() {
        treeAdapter = new TreeAdapter(requireActivity(),treeList , this); // 创建树木适配器实例
        rvTreeItem.setAdapter(treeAdapter); // 将树木适配器设置到 RecyclerView 中
        // 遍历树木列表，查找选中的树木
        for (int i = 0; treeList != null && treeList.size() != 0 && i < treeList.size(); i++) {
            if (focusSettings.size() == 1 || recordList.isEmpty()) {
                // 处理第一个焦点设置的树木
                FocusSettingBean focusSettingBean = focusSettings.get(0);
                RealmQuery<TreeItem> treeQuery = treeRealm.where(TreeItem.class);
                treeQuery.equalTo("name", focusSettingBean.getTreeName()); // 根据树木名称查询
                selectedTree = treeQuery.findFirst(); // 获取查询到的树木对象
                // 检查树木图片是否匹配
                if (treeList.get(i) != null && treeList.get(i).getImageUrl().equals(Objects.requireNonNull(selectedTree.getImages().get(3)).getImage())) {
                    // 设置选中的树木索引
                    selectedTreeIndex = i;
                    // 设置适配器中的选中位置
                    treeAdapter.setSelectedPosition(i);
                    rvTreeItem.scrollToPosition(i);// 滚动到选中树木的位置
                    return;
                }
            } else {
                // 处理最新记录的树木
                RealmQuery<TreeItem> treeItemRealmQuery = treeRealm.where(TreeItem.class);
                treeItemRealmQuery.equalTo("name", latestRecord.getTreeType());// 根据树木名称查询
                selectedTree = treeItemRealmQuery.findFirst();
                // 检查树木图片是否匹配
                if (treeList.get(i) != null && treeList.get(i).getImageUrl().equals(Objects.requireNonNull(Objects.requireNonNull(selectedTree).getImages().get(3)).getImage())) {
                    treeAdapter.setSelectedPosition(i); // 设置适配器中的选中位置
                    rvTreeItem.scrollToPosition(i); // 滚动到选中树木的位置
                    selectedTreeIndex = i; // 设置选中的树木索引
                    return;
                }
            }
        }
    }

    // 切换播放状态
    private void togglePlayback() {
        if (!musicPlaying) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.playUrl(Objects.requireNonNull(musicList.get(musicIndex)).getMusicUrl());
        }
    }

    // 保存焦点设置
    private void saveFocusSetting() {
        // 检查时间显示是否为空
        if (tvTime.getText().toString() == null) {
            return;
        }
        // 在事务中新建专注设置
        focusRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                FocusSettingBean focusSettingBean = focusRealm.createObject(FocusSettingBean.class);
                if (treeList.get(treePosition) == null) {
                    return;
                }
                focusSettingBean.setTreeName(Objects.requireNonNull(treeList.get(selectedTreeIndex)).getName());
                focusSettingBean.setTagName(tags.get(tagIndex).getName());
                focusSettingBean.setMusic(Objects.requireNonNull(musicList.get(selectedMusicIndex)).getName());
                // tvTime is set only by initTimePicker and the picker listener, both with a
                // number, so the text parses as a long.
                focusSettingBean.setSettingTime(Long.parseLong(tvTime.getText().toString()));
            }
        });
    }

    // 初始化时间选择器
    private void initTimePicker() {
        CopyOnWriteArrayList<Bitmap> datas = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 23; i++) {
            datas.add(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_time_slider));
        }
        pickerTime.setData(datas);
        recordList = focusResultRealm.where(FocusResult.class).findAll();
        RealmQuery<FocusSettingBean> realmQuery = focusRealm.where(FocusSettingBean.class);
        realmQuery.equalTo("isMyGroup", false);
        focusSettings = realmQuery.findAll();
        RealmQuery<FocusResult> realmQuery2 = focusResultRealm.where(FocusResult.class);
        realmQuery2.sort("startTime", Sort.DESCENDING);
        // Sorting by startTime in descending order puts the newest session first; findFirst gives
        // null when there are no records.
        latestRecord = realmQuery2.findFirst();
        long time;
        if (focusSettings.size() == 1 || recordList.isEmpty()) {
            time = Objects.requireNonNull(focusSettings.get(0)).getSettingTime();
        } else {
            time = Objects.requireNonNull(latestRecord).getSettingTime();
        }
        // A duration that is not a multiple of 5 is cut down by the integer division. Example: 27
        // selects position 3, which reads back as 25 once the picker moves.
        pickerTime.setSelectedPosition((int) (time / 5 - 2));
        tvTime.setText(String.valueOf(time));
        pickerTime.setOnSelectedListener(new ScrollPickerView.ScrollPickerListener() {
            @Override
            public void onSelected(ScrollPickerView pickerView, int position) {
            }

            @Override
            public void onPositionSelected(int position) {
                // Only this anonymous listener updates the label; the fragment's own
                // onPositionSelected is empty.
                tvTime.setText(String.valueOf(position * 5 + 10));
            }
        });

    }

    // 显示音乐选择弹窗
    private void showMusicDialog() {
        // Browsing restarts from the committed track, discarding any position left over from an
        // earlier dialog.
        musicIndex = selectedMusicIndex;
        g_2 bgmDialog = g_2.w(requireActivity());
        bgmDialog.h(R.layout.dialog_show_bgm)
                .f(true)
                .e(true)
                .c(ContextCompat.getColor(requireActivity(), R.color.bg_60000));
        bgmDialog.d(this::initMusicDialog);// 初始化弹窗内容
        bgmDialog.t(new i_2.p() {
            @Override
            public void a(g_2 holder) {
                // 停止音乐播放
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
            @Override
            public void b(g_2 holder) {

            }
        });
        bgmDialog.o(R.id.lnUnlockMusic, (layer, v) -> {
            if (!isAdded()) {
                return;
            }
            // A locked track stays uncommitted until onRewardGranted runs with type 1.
            if (Objects.requireNonNull(musicList.get(musicIndex)).isLock() && !Objects.requireNonNull(musicList.get(musicIndex)).isVip()) {
                ((BaseActivity) requireActivity()).reportEvent("024_1.0.0_function16");
                showRewardAd(1);
            } else {
                tvMusicChoose.setText(Objects.requireNonNull(musicList.get(musicIndex)).getName());// 显示选中的音乐
                selectedMusicIndex = musicIndex;
            }
            layer.k();
        });
        bgmDialog.v();
    }

    // 显示树木选择弹窗
    private void showTreeDialog() {
        g_2 treesDialog = g_2.w(requireActivity());
        treesDialog.h(R.layout.dialog_show_trees)
                .f(true)
                .e(true)
                .c(ContextCompat.getColor(requireActivity(), R.color.bg_60000));
        treesDialog.d(this::initTreeDialog);
        treesDialog.o(R.id.lnUnlockTree, (layer, v) -> {
            if (!isAdded()) {
                return;
            }
            if (Objects.requireNonNull(treeList.get(treePosition)).isLock() && !Objects.requireNonNull(treeList.get(treePosition)).isVip()) {
                ((BaseActivity) requireActivity()).reportEvent("020_1.0.0_function14");
                showRewardAd(0);
            } else {
                selectedTreeIndex = treePosition;
                treeAdapter.setSelectedPosition(selectedTreeIndex);
                treeAdapter.notifyDataSetChanged();
                rvTreeItem.smoothScrollToPosition(selectedTreeIndex);
            }
            layer.k();
        });
        treesDialog.v();
    }

    // 显示奖励视频广告
    public void showRewardAd(int type) {
        ((BaseActivity) requireActivity()).showLoading(); // 显示加载圈
        // Fires after 3 seconds unless onShowRewardVideo cancels it first, and then hides the
        // loading indicator.
        timeoutTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                ((BaseActivity) requireActivity()).hideLoading();// 隐藏加载圈
                if (adState == 2) {
                    adState = 1;
                    onRewardGranted(true, type);
                    adWatched = false;
                } else {
                    ToastUtils.showShort("加载失败，请重试！");
                    adState = 1;
                }
            }
        }.start();
        // Cleared before the request so that a flag left from an earlier ad cannot grant this one.
        adWatched = false;
        BFYAdMethod.showRewardVideoAd(requireActivity(),true,BFYConfig.getAdServer(),BFYConfig.getOtherParamsForKey("adJson",""),new RewardVideoAdCallBack() {

            // 激励视频关闭回调
            @Override
            public void onCloseRewardVideo(boolean isHasTouch) {
                // Skips everything, including the grant, if the fragment was detached while the ad
                // was playing.
                if (!isAdded()) {
                    return;
                }
                new Handler().postDelayed(() -> ((BaseActivity) requireActivity()).hideLoading(), 300);// 延迟隐藏加载圈
                if (isHasTouch) {
                    if (adWatched) {
                        onRewardGranted(true,type);
                        // Reset right after granting so that a second close callback cannot unlock
                        // again.
                        adWatched = false;
                    }
                }else {
                    ToastUtils.showShort("未看完，不能获取奖励！");
                }
            }

            // 激励视频出错回调
            @Override
            public void onErrorRewardVideo(boolean haveShow, String adnName, int errorCode, boolean isPreload) {
                if (!haveShow) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                String key = adnName.equals("tt") ? "chuanshanjia" : "youlianghui";
                map.put(key, String.valueOf(errorCode));
            }

            // 激励广告展示回调
            @Override
            public void onShowRewardVideo(boolean isPreload) {
                // Showing the ad cancels the timeout, so its onFinish never runs for this request.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                if (!isAdded()) {
                    return;
                }
                new Handler().postDelayed(() -> ((BaseActivity) requireActivity()).hideLoading(), 300);// 延迟隐藏加载圈
                // Marks the video as shown; the close callback checks this before granting.
                adWatched = true;
                // 根据奖励类型上报不同的事件
                if (type == 0) {
                    ((BaseActivity) requireActivity()).reportEvent("021_1.0.0_ad3");
                } else {
                    ((BaseActivity) requireActivity()).reportEvent("025_1.0.0_ad5");
                }
            }

            @Override
            public void onGetReward(boolean isReward, int amount, String msg, int channel, String channelCode) {

            }
        });
    }

    // 添加到我的分组
    public void addGroup(boolean isVip) {
        EventBus.getDefault().post(new VipEvent(true));// 发送事件通知
        preferences.put("isUsed", true); // 保存已使用状态
        dismissDialog();// 关闭弹窗
        ivVip.setVisibility(View.GONE);// 隐藏VIP图标
        ((BaseActivity) requireActivity()).reportEvent("004_1.0.0_ad2");
        if (!isVip) {
            return;
        }
        // Today's date in yyyy.MM.dd form is stored before the group entry is written.
        CommonUtil.setDate(TimeUtils.millis2String(System.currentTimeMillis(), "yyyy.MM.dd")); // 记录当前日期
        ((BaseActivity) requireActivity()).onResultOk();
        if (tvTime.getText().toString() == null) {
            return;
        }
        // 检查是否已存在相同的专注设置
        RealmQuery<FocusSettingBean> focusSettingBeanRealmQuery = focusRealm.where(FocusSettingBean.class);
        focusSettingBeanRealmQuery.equalTo("treeName", Objects.requireNonNull(treeList.get(selectedTreeIndex)).getName());
        focusSettingBeanRealmQuery.equalTo("tagName", tags.get(tagIndex).getName());
        focusSettingBeanRealmQuery.equalTo("music", Objects.requireNonNull(musicList.get(selectedMusicIndex)).getName());
        focusSettingBeanRealmQuery.equalTo("settingTime", Long.parseLong(tvTime.getText().toString()));
        focusSettingBeanRealmQuery.equalTo("isMyGroup", true);
        // 如果存在相同设置，提示并返回
        if (focusSettingBeanRealmQuery.findAll().size() != 0) {
            ToastUtils.showShort(R.string.exist_group);
            return;
        }
        // The new bean is created first; the next transaction then sets myGroup on the first bean
        // that matches the four values, and that query has no isMyGroup filter.
        saveFocusSetting(); // 保存焦点设置
        focusRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // 将设置标记为属于我的分组
                RealmQuery<FocusSettingBean> focusSettingBeanRealmQuery = focusRealm.where(FocusSettingBean.class);
                focusSettingBeanRealmQuery.equalTo("treeName", Objects.requireNonNull(treeList.get(selectedTreeIndex)).getName());
                focusSettingBeanRealmQuery.equalTo("tagName", tags.get(tagIndex).getName());
                focusSettingBeanRealmQuery.equalTo("music", Objects.requireNonNull(musicList.get(selectedMusicIndex)).getName());
                focusSettingBeanRealmQuery.equalTo("settingTime", Long.parseLong(tvTime.getText().toString()));
                Objects.requireNonNull(focusSettingBeanRealmQuery.findFirst()).setMyGroup(true);
            }
        });
        // 更新分组列表
        groupAdapter = new MyGroupAdapter(requireActivity(), groupList, this);
        groupAdapter.notifyDataSetChanged(); // 通知适配器数据已变化
        // Subscribers are told with true that a group entry was added; every click in onClick
        // first posts false.
        EventBus.getDefault().post(new GroupRefreshEvent(true));// 发送事件通知
        ((FocusSettingActivity) Objects.requireNonNull(getActivity())).selectTab(1);
    }

    // 奖励广告授予回调
    public void onRewardGranted(boolean isVip, int type) {
        if (!isVip) {
            return;
        }
        if (type == 0) {
            ((BaseActivity) requireActivity()).reportEvent("022_1.0.0_ad4");
            selectedTreeIndex = treePosition; // 更新选中的树的索引
            treeAdapter.setSelectedPosition(selectedTreeIndex);
            // The unlock is written inside a Realm transaction because treeList holds managed
            // objects, and the live results then show the change to the adapter refresh below.
            treeRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // 解锁树
                    Objects.requireNonNull(treeList.get(treePosition)).setLock(false);
                }
            });
            treeAdapter.notifyDataSetChanged(); // 通知适配器数据已变化
            rvTreeItem.smoothScrollToPosition(selectedTreeIndex);
        }
        if (type == 1) {
            ((BaseActivity) requireActivity()).reportEvent("026_1.0.0_ad6");
            tvMusicChoose.setText(Objects.requireNonNull(musicList.get(musicIndex)).getName()); // 显示选中的音乐
            selectedMusicIndex = musicIndex; // 更新选中的音乐索引
            musicRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Objects.requireNonNull(musicList.get(musicIndex)).setLock(false);// 解锁音乐
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plant_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        requireContext().getApplicationInfo();
        treeRealm = Realm.getInstance(CommonUtil.getTreeRealmConfig());
        tagRealm = Realm.getInstance(CommonUtil.getTagRealmConfig());
        musicRealm = Realm.getInstance(CommonUtil.getMusicRealmConfig());
        focusRealm = Realm.getInstance(CommonUtil.getFocusSettingRealmConfig());
        treeList = treeRealm.where(TreeItem.class).findAll();
        musicList = musicRealm.where(Music.class).findAll();
        focusRealm.where(FocusSettingBean.class).findAll();
        tagRealm.where(TagItem.class).findAll();
        focusResultRealm = Realm.getInstance(CommonUtil.getFocusResultRealmConfig());
        RealmQuery<FocusSettingBean> realmQuery = focusRealm.where(FocusSettingBean.class);
        realmQuery.equalTo("isMyGroup", true);
        groupList = realmQuery.findAll();
        initTimePicker();
        initTags();
        initTrees();
        // The callback is a static field of LMediaPlayer, so setting it replaces any earlier one.
        // It replays the track at musicIndex each time a track ends, and onDestroyView clears it.
        LMediaPlayer.playCompletionCallBack = new LMediaPlayer.PlayCompletionCallBack() {
            // 音乐播放结束后的回调
            @Override
            public void onResult() {
                mediaPlayer.playUrl(Objects.requireNonNull(musicList.get(musicIndex)).getMusicUrl());
            }
        };
        // The fragment itself is passed in and implements OnPreparedListener; onPrepared starts
        // playback.
        mediaPlayer = new LMediaPlayer(this); // 创建媒体播放器实例
        if (focusSettings.size() == 1 || recordList.isEmpty()) {
            FocusSettingBean focusSettingBean = focusSettings.get(0);
            // The label shows the stored name even when no track in musicList matches it.
            tvMusicChoose.setText(Objects.requireNonNull(focusSettingBean).getMusic());
            if (musicList.size() != 0) {
                for (int i = 0; i < musicList.size(); i++) {
                    // 找到与当前选中音乐匹配的索引
                    if (Objects.requireNonNull(musicList.get(i)).getName().equals(focusSettingBean.getMusic())) {
                        selectedMusicIndex = i;
                        // The return ends initView, which has no further steps after this lookup.
                        return;
                    }
                }
            }
        } else {
            tvMusicChoose.setText(latestRecord.getMusicType());
            if (musicList.size() != 0) {
                for (int i = 0; i < musicList.size(); i++) {
                    // 找到与最新记录中音乐匹配的索引
                    if (Objects.requireNonNull(musicList.get(i)).getName().equals(latestRecord.getMusicType())) {
                        selectedMusicIndex = i;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        ((BaseActivity) requireActivity()).onResultOk();
        if (tvTime.getText().toString() == null) {
            return;
        }
        RealmQuery<FocusSettingBean> realmQuery = focusRealm.where(FocusSettingBean.class);
        realmQuery.equalTo("treeName", Objects.requireNonNull(treeList.get(selectedTreeIndex)).getName());
        realmQuery.equalTo("tagName", tags.get(tagIndex).getName());
        realmQuery.equalTo("music", Objects.requireNonNull(musicList.get(selectedMusicIndex)).getName());
        realmQuery.equalTo("settingTime", Long.parseLong(tvTime.getText().toString()));
        realmQuery.equalTo("isMyGroup", true);
        if (realmQuery.findAll().size() != 0) {
            ToastUtils.showShort(R.string.exist_group);
            return;
        }
        saveFocusSetting();
        focusRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery<FocusSettingBean> realmQuery = focusRealm.where(FocusSettingBean.class);
                realmQuery.equalTo("treeName", Objects.requireNonNull(treeList.get(selectedTreeIndex)).getName());
                realmQuery.equalTo("tagName", tags.get(tagIndex).getName());
                realmQuery.equalTo("music", Objects.requireNonNull(musicList.get(selectedMusicIndex)).getName());
                realmQuery.equalTo("settingTime", Long.parseLong(tvTime.getText().toString()));
                Objects.requireNonNull(realmQuery.findFirst()).setMyGroup(true);
            }
        });
        groupAdapter = new MyGroupAdapter(requireActivity(), groupList, this);
        groupAdapter.notifyDataSetChanged();
        ((FocusSettingActivity) Objects.requireNonNull(getActivity())).selectTab(1);
        EventBus.getDefault().post(new GroupRefreshEvent(true));
    }

    @OnClick({R.id.clAddGroup, R.id.clMusic, R.id.tvPlant})
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }
        // 发送分组事件
        EventBus.getDefault().post(new GroupRefreshEvent(false));
        switch (v.getId()) {
            // 添加到分组
            case R.id.clAddGroup:
                // 保存焦点设置,我的分组
                if (!CommonUtil.getVip()){
                    DialogUtil.set_buy_vip((BaseActivity) requireActivity(), () -> addGroup(true));
                } else {
                    if (tvTime.getText().toString() == null) {
                        return;
                    }
                    RealmQuery<FocusSettingBean> realmQuery = focusRealm.where(FocusSettingBean.class);
                    realmQuery.equalTo("treeName", Objects.requireNonNull(treeList.get(selectedTreeIndex)).getName());
                    realmQuery.equalTo("tagName", tags.get(tagIndex).getName());
                    realmQuery.equalTo("music", Objects.requireNonNull(musicList.get(selectedMusicIndex)).getName());
                    realmQuery.equalTo("settingTime", Long.parseLong(tvTime.getText().toString()));
                    realmQuery.equalTo("isMyGroup", true);
                    // 如果存在相同设置，提示并返回
                    if (realmQuery.findAll().size() != 0) {
                        ToastUtils.showShort(R.string.exist_group);
                        return;
                    }
                    saveFocusSetting();// 保存焦点设置
                    focusRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            RealmQuery<FocusSettingBean> realmQuery = focusRealm.where(FocusSettingBean.class);
                            realmQuery.equalTo("treeName", Objects.requireNonNull(treeList.get(selectedTreeIndex)).getName());
                            realmQuery.equalTo("tagName", tags.get(tagIndex).getName());
                            realmQuery.equalTo("music", Objects.requireNonNull(musicList.get(selectedMusicIndex)).getName());
                            realmQuery.equalTo("settingTime", Long.parseLong(tvTime.getText().toString()));
                            Objects.requireNonNull(realmQuery.findFirst()).setMyGroup(true);
                        }
                    });
                    groupAdapter = new MyGroupAdapter(requireActivity(), groupList, this);
                    groupAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new GroupRefreshEvent(true));
                    ((FocusSettingActivity) Objects.requireNonNull(getActivity())).selectTab(1);
                }
                break;
            // 音乐选择
            case R.id.clMusic:
                ((BaseActivity) requireActivity()).reportEvent("023_1.0.0_function15");
                showMusicDialog();
                break;
            case R.id.tvPlant:
                if (tvTime.getText().toString() == null) {
                    return;
                }
                // The focus and rest flags are written before the top-activity check, so they
                // change even when no new session starts.
                preferences.put("isResting", false);
                preferences.put("isFocusing", true);
                // 种树
                ((BaseActivity) requireActivity()).reportEvent("008_1.0.0_function4");
                // Built with new rather than createObject, so it is never stored in Realm and only
                // travels in the intent.
                FocusSettingBean focusSettingBean = new FocusSettingBean();
                focusSettingBean.setTreeName(Objects.requireNonNull(treeList.get(selectedTreeIndex)).getName());
                focusSettingBean.setTagName(tags.get(tagIndex).getName());
                focusSettingBean.setMusic(Objects.requireNonNull(musicList.get(selectedMusicIndex)).getName());
                focusSettingBean.setSettingTime(Long.parseLong(tvTime.getText().toString()));
                // No second PlantingActivity is started while one is already on top.
                if (ActivityUtils.getTopActivity() instanceof PlantingActivity) {
                    return;
                }
                Intent intent = new Intent(requireActivity(), PlantingActivity.class);
                intent.putExtra("focusSetting", focusSettingBean);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        LMediaPlayer.playCompletionCallBack = null;
        mediaPlayer.release();
        treeRealm.close();
        tagRealm.close();
        musicRealm.close();
        focusRealm.close();
        focusResultRealm.close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VipEvent event) {
        if (!isAdded()) {
            return;
        }
        if (!event.vip) {
            return;
        }
        treeAdapter.notifyDataSetChanged();
        ivVip.setVisibility(View.GONE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.play();
    }

    @Override
    public void onResume() {
        super.onResume();
        ivVip.setVisibility(CommonUtil.getVip() ? View.GONE : View.VISIBLE);
        boolean openTree = requireActivity().getIntent().getBooleanExtra("fromAch", false);
        if (openTree) {
            treePosition = requireActivity().getIntent().getIntExtra("currentPos", 0);
            showTreeDialog(); // 显示树木选择弹窗
            // Clearing the extra keeps the dialog from reopening on the next resume.
            requireActivity().getIntent().putExtra("fromAch", false);
        }
        treeRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < treeList.size(); i++) {
                    Objects.requireNonNull(treeList.get(i)).setVip(CommonUtil.getVip());
                }
            }
        });
        musicRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (int i = 0; i < musicList.size(); i++) {
                    Objects.requireNonNull(musicList.get(i)).setVip(CommonUtil.getVip());
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            if (treeDialog != null) {
                treeDialog.k();
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onPositionSelected(int position) {
    }

    @Override
    public void onGroupClick(int index) {
    }

    @Override
    public void onSelected(ScrollPickerView scrollPickerView, int position) {
    }

    @Override
    public void onTagClick(int position) {
        if (position < 0 || position >= Constants.TAG_NAME.length) {
            return;
        }
        tagIndex = position;
        for (int i = 0; i < Constants.TAG_NAME.length; i++) {
            tags.get(i).setSelected(false);
        }
        tags.get(position).setSelected(true);
        tagAdapter.setSelectedPosition(position);
        tagAdapter.notifyDataSetChanged(); // 通知适配器数据已变化
    }

    @Override
    public void onTreeClick(int position) {
        if (position < 0 || position >= treeList.size()) {
            return;
        }
        ((BaseActivity) requireActivity()).reportEvent("019_1.0.0_function13");
        treePosition = position;
        treeAdapter.notifyItemChanged(treePosition);
        if (Objects.requireNonNull(treeList.get(treePosition)).isLock() && !Objects.requireNonNull(treeList.get(treePosition)).isVip()) {
            showTreeDialog();
        } else {
            selectedTreeIndex = treePosition;
            treeAdapter.setSelectedPosition(selectedTreeIndex);
            treeAdapter.notifyDataSetChanged();
            rvTreeItem.smoothScrollToPosition(selectedTreeIndex);
        }
    }

    /**
     * Builds one carousel page per track by turning its banner image name into a local mipmap
     * resource. The extension and a fixed address prefix are stripped, and the rest is looked up
     * by name in the app package. Example: a banner ending in calm.png looks up the mipmap named
     * calm, and getIdentifier returns 0 when no such resource exists.
     */
    static class MusicBannerLoader implements f.p.a.b.a<Music> {
        private ApplicationInfo appInfo;

        @Override
        public View a(Context context, int position, Music data) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_music_banner, null);
            ImageView ivMusicPreview = view.findViewById(R.id.ivMusicPreview);
            appInfo = context.getApplicationInfo();
            String resString = data.getBannerImage().replace(".jpg", "").replace(".png", "").replace("http://assets.example/images/", "");
            int pictureId = context.getResources().getIdentifier(resString, "mipmap", appInfo.packageName);
            Glide.with(context).load(pictureId).into(ivMusicPreview);
            return view;
        }
    }

    /**
     * Uses the same resource lookup as MusicBannerLoader, applied to the tree's banner image.
     */
    static class TreeBannerLoader implements f.p.a.b.a<TreeItem> {
        private ApplicationInfo appInfo;


        @Override
        public View a(Context context, int position, TreeItem data) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tree_banner, null);
            ImageView ivTreePreview = view.findViewById(R.id.ivTreePreview);
            appInfo = context.getApplicationInfo();
            String resString = data.getBannerImage().replace(".jpg", "").replace(".png", "").replace("http://assets.example/images/", "");
            int pictureId = context.getResources().getIdentifier(resString, "mipmap", appInfo.packageName);
            Glide.with(context).load(pictureId).into(ivTreePreview);
            return view;
        }
    }

}
