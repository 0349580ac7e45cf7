/*
 * Runs one timed focus session described by the FocusSettingBean in the intent. It loads the
 * chosen tree, music and tag by name from their Realm stores, counts the set minutes down on a
 * one-second CountDownTimer, swaps the tree picture as time passes and replays the music while
 * playing is true. About ten ticks in, the cancel window closes and a FocusResult row is created.
 * That row is then completed by onFinish on success, by the give-up handler on abandonment, or by
 * onDestroy when the activity goes away mid-session. The preference keys isFocusing, todayTime and
 * isResting carry the session state, and a background service is started from onStop while a focus
 * is still running.
 */
package com.sydarex.pwc.hwbj4;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.sydarex.pwc.hwbj4.bean.FocusSettingBean;
import com.sydarex.pwc.hwbj4.service.BackgroundService1;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.DateUtils;
import com.sydarex.pwc.hwbj4.util.DialogUtil;
import com.sydarex.pwc.hwbj4.util.MediaUtil;
import com.sydarex.pwc.hwbj4.util.Utils;
import com.itheima.wheelpicker.WheelPicker;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import plant.focus.app.core.AbandonTransaction;
import plant.focus.app.core.PermissionSaveCallback;
import plant.focus.app.core.PermissionShareCallback;
import plant.focus.app.core.model.FocusInterruptEvent;
import com.sydarex.pwc.hwbj4.bean.FocusResult;
import com.sydarex.pwc.hwbj4.bean.Music;
import com.sydarex.pwc.hwbj4.bean.TagItem;
import com.sydarex.pwc.hwbj4.bean.TreeItem;

import io.realm.Realm;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import m.a.a.g_2;
import m.a.a.i_2;

import org.greenrobot.eventbus.ThreadMode;

public class PlantingActivity extends BaseActivity {

    @BindView(R.id.ivBlink)
    ImageView ivBlink;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvCancelFocus)
    TextView tvCancelFocus;
    // 0 while the focus can still be cancelled, 1 once giving up counts as a failure, 2 once it
    // was given up
    private int giveUpState;
    @BindView(R.id.vTagColor)
    View vTagColor;
    @BindView(R.id.tvTagName)
    TextView tvTagName;
    @BindView(R.id.ivPageBack)
    ImageView ivPageBack;
    @BindView(R.id.ivTreeType)
    ImageView ivTreeType;
    @BindView(R.id.tvRest)
    TextView tvRest;
    @BindView(R.id.tvRestTime)
    TextView tvRestTime;
    @BindView(R.id.tvFocusTimeTitle)
    TextView tvFocusTimeTitle;
    /**
     * Minute labels "1" to "60", rebuilt each time the rest picker opens; picker positions index
     * straight into this list.
     */
    private List<String> restMinuteOptions;
    /**
     * Rest length in minutes as picker text; startRestTimer parses it, so it must hold one of the
     * numeric labels.
     */
    private String selectedRestTime;
    /**
     * Session length in minutes from the setting; every timer and progress formula multiplies it
     * by 60,000 to get milliseconds.
     */
    private long settingTime;
    /**
     * Decremented on every focus tick. The first tick comes right after start, so the label reads
     * 9, 8 and so on, and the tenth tick, about nine seconds in, drops it to 0 and ends the cancel
     * window. It keeps going negative afterwards, which falls into the same else branch.
     */
    private int cancelCountdown = 10;
    private boolean skipPlayerToggle;
    @BindView(R.id.clPlayerTip)
    ConstraintLayout clPlayerTip;
    @BindView(R.id.flShare)
    FrameLayout flShare;
    @BindView(R.id.flRest)
    FrameLayout flRest;
    @BindView(R.id.flStatistics)
    FrameLayout flStatistics;
    @BindView(R.id.clEndView)
    ConstraintLayout clEndView;
    @BindView(R.id.ivPlayer)
    ImageView ivPlayer;
    /**
     * Kept in a field, unlike the other layers, so onActivityResult, dismissDialog and
     * onUnlockResult can act on the instance that showPlantFailDialog created.
     */
    private g_2 dialog;
    @BindView(R.id.tvFocusTip)
    TextView tvFocusTip;
    private TagItem tag;
    private Music music;
    private TreeItem tree;
    /**
     * Starts true so init begins playback; showFinishedView and onDestroy clear it, and both
     * updatePlayerState and startPlayerRotation read it.
     */
    private boolean playing = true;
    private FocusSettingBean focusSetting;
    private CountDownTimer focusTimer;
    private Realm focusRealm;
    private Realm musicRealm;
    private Realm treeRealm;
    private Realm resultRealm;
    /**
     * Created inside onTick when the cancel window closes, then updated by onFinish, the give-up
     * handler and onDestroy; it stays null during the first ten ticks.
     */
    private FocusResult focusResult;
    private CountDownTimer restTimer;
    private Realm tagRealm;
    /**
     * Set only by onFinish; onDestroy uses it to skip the partial record, and the share layer uses
     * it to choose between today's total and the failure text.
     */
    private boolean finished = false;
    /**
     * Wall-clock millis at which init began the session; stored on the result row and used in the
     * share lookup.
     */
    private long startTime;
    /**
     * Milliseconds counted down so far, refreshed on each tick, so it can trail the real elapsed
     * time by up to one tick interval.
     */
    private long elapsedMillis;
    private SPUtils preferences = SPUtils.getInstance();
    /**
     * Read once when the activity is constructed. Each later write of todayTime is this base plus
     * this session's minutes, so the stored total is not double-counted. For example, a base of 40
     * and a finished 25-minute session store 65.
     */
    private int todayTimeBase = preferences.getInt("todayTime", 0);

    @Override
    public int getLayoutId() {
        return R.layout.activity_planting;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Swipe-back from the base class is turned off so the swipe gesture cannot close a running
        // focus.
        getSwipeBackLayout().setEnableGesture(false);
        // Subscribes this activity for FocusInterruptEvent, which onMessageEvent handles on the
        // main thread.
        EventBus.getDefault().register(this);

        // A missing isFocusing key counts as focusing. When the key is false, the activity only
        // forwards to MainActivity (unless that is already on top) and returns before any Realm is
        // opened or timer started, which is why onDestroy null-checks the timers and Realms.
        if (!preferences.getBoolean("isFocusing", true)) {
            if (ActivityUtils.getTopActivity() instanceof MainActivity) {
                return;
            }
            startActivity(new Intent(PlantingActivity.this, MainActivity.class));
            return;
        }

        startTime = System.currentTimeMillis();
        ivPageBack.setVisibility(View.GONE);
        clEndView.setVisibility(View.GONE);
        giveUpState = 0;
        // Each store has its own Realm instance, and onDestroy closes all of them.
        focusRealm = Realm.getInstance(CommonUtil.getFocusSettingRealmConfig());
        treeRealm = Realm.getInstance(CommonUtil.getTreeRealmConfig());
        musicRealm = Realm.getInstance(CommonUtil.getMusicRealmConfig());
        RealmQuery<Music> musicRealmQuery = musicRealm.where(Music.class);
        musicRealmQuery.equalTo("isLock", false).or().equalTo("isVipUnlock", true).findAll();
        musicRealm.where(Music.class).findAll();
        resultRealm = Realm.getInstance(CommonUtil.getFocusResultRealmConfig());
        tagRealm = Realm.getInstance(CommonUtil.getTagRealmConfig());

        // The setting parcel supplies the tree, music and tag names; each lookup takes the first
        // row with a matching name, and only the tag result is null-checked below.
        focusSetting = getIntent().getParcelableExtra("focusSetting");
        RealmQuery<TreeItem> treeItemRealmQuery = treeRealm.where(TreeItem.class);
        treeItemRealmQuery.equalTo("name", focusSetting.getTreeName());
        tree = treeItemRealmQuery.findFirst();

        RealmQuery<Music> musicRealmQuery2 = musicRealm.where(Music.class);
        musicRealmQuery2.equalTo("name", focusSetting.getMusic());
        music = musicRealmQuery2.findFirst();

        RealmQuery<TagItem> tagItemRealmQuery = tagRealm.where(TagItem.class);
        tagItemRealmQuery.equalTo("tagName", focusSetting.getTagName());
        tag = tagItemRealmQuery.findFirst();

        settingTime = focusSetting.getSettingTime();
        // Until the first tick, the time label shows the set minutes through the setting_time
        // format.
        tvTime.setText(String.format(getString(R.string.setting_time), String.valueOf(focusSetting.getSettingTime())));
        tvTagName.setText(focusSetting.getTagName());
        // Image 0 is shown at start; onTick later switches to images 1 and 2, and onFinish to
        // image 3.
        if (tree.getImages().get(0) != null) {
            Glide.with(this).load(tree.getImages().get(0).getImage()).into(ivTreeType);
        }

        if (tag != null) {
            vTagColor.setBackgroundResource(tag.getColorRes());
        }

        // The focus timer starts before the completion callback is installed and playback begins.
        startFocusTimer(this);

        // MediaUtil holds this callback statically, so it points to this activity until it is
        // replaced or onDestroy clears it.
        MediaUtil.playCompletionCallBack = new MediaUtil.PlayCompletionCallBack() {
            @Override
            public void onResult(String result) {
                updatePlayerState();
            }
        };
        startPlayerRotation();
        updatePlayerState();
    }

    /**
     * Play/pause switch: with playing true it asks MediaUtil to play the selected music's URL,
     * otherwise it pauses. Because the completion callback also calls this method, a track that
     * ends while playing is true is started again, so the music loops.
     */
    private void updatePlayerState() {
        if (playing) {
            MediaUtil.play(this, music.getMusicUrl());
        } else {
            MediaUtil.pause();
        }
    }

    /**
     * Builds and starts the focus countdown of settingTime minutes at one-second ticks; the
     * context is used for the Glide loads inside the callbacks. For example, settingTime 25 gives
     * 1,500,000 ms and about 1,500 ticks.
     */
    private void startFocusTimer(Context context) {
        focusTimer = new CountDownTimer(1000 * 60 * settingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with 25 minutes set and 1,440,000 ms left, elapsedMillis becomes
                // 60,000.
                elapsedMillis = 1000 * 60 * settingTime - millisUntilFinished;
                cancelCountdown--;
                if (cancelCountdown > 0) {
                    // During the window the label is the cancel string followed by the remaining
                    // count in parentheses.
                    tvCancelFocus.setText(String.format("%s(%d)", getString(R.string.cancel), cancelCountdown));
                    giveUpState = 0;
                } else {
                    // From here on, onClick and onBackPressed route to the give-up layer instead
                    // of quitting freely.
                    tvCancelFocus.setText(R.string.give_up);
                    // The records are created once, when the cancel period ends
                    boolean cancelPeriodEnded = giveUpState == 0;
                    giveUpState = 1;
                    if (cancelPeriodEnded) {
                        // Saves a copy of the current setting as a new FocusSettingBean row in the
                        // setting store.
                        focusRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                FocusSettingBean focusSettingBean = focusRealm.createObject(FocusSettingBean.class);
                                focusSettingBean.setTreeName(focusSetting.getTreeName());
                                focusSettingBean.setTagName(focusSetting.getTagName());
                                focusSettingBean.setMusic(focusSetting.getMusic());
                                focusSettingBean.setSettingTime(focusSetting.getSettingTime());
                            }
                        });

                        // Starts the result row with what is known now; end time, minutes and
                        // success are filled in later by whichever path ends the session.
                        resultRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                focusResult = resultRealm.createObject(FocusResult.class);
                                focusResult.setTreeType(tree.getName());
                                focusResult.setSettingTime(focusSetting.getSettingTime());
                                focusResult.setMusicType(music.getName());
                                focusResult.setMusicIcon(music.getIcon());
                                focusResult.setTagName(focusSetting.getTagName());
                                // A missing tag leaves the colour unset, as the display in init
                                // skips it.
                                if (tag != null) {
                                    focusResult.setTagColor(tag.getColorRes());
                                }
                                focusResult.setStartTime(startTime);
                            }
                        });
                    }
                }
                // Skips the display update on a tick very close to zero, so the last label is the
                // one onFinish writes.
                if (millisUntilFinished > 200) {
                    // Progress is elapsed ms over total ms, times 100. With 30 minutes (1,800,000
                    // ms) and 1,200,000 ms left it is 33.3, so image 1 loads. At 600,000 ms left
                    // it is 66.7, and image 2 is loaded after image 1 in the same tick. These
                    // loads repeat on every tick past each threshold.
                    if (((settingTime * 60L * 1000.0f - millisUntilFinished) / ((settingTime) * 60 * 1000f)) * 100 >= 33) {
                        Glide.with(context).load(tree.getImages().get(1).getImage()).into(ivTreeType);
                    }
                    if (((settingTime * 60L * 1000.0f - millisUntilFinished) / ((settingTime) * 60 * 1000f)) * 100 >= 66) {

                        Glide.with(context).load(tree.getImages().get(2).getImage()).into(ivTreeType);
                    }
                    String extra = DateUtils.convertToHMS(millisUntilFinished, "ss");
                    // With more than an hour left, the minutes are printed as a plain total before
                    // the formatted seconds. So 5,400,000 ms left shows 90 and the seconds,
                    // instead of going through the mm:ss pattern.
                    if (millisUntilFinished > 60 * 60 * 1000) {
                        tvTime.setText(String.valueOf(millisUntilFinished / (60 * 1000)) + ":" + extra);
                    } else {
                        tvTime.setText(DateUtils.convertToHMS(millisUntilFinished, "mm:ss"));
                    }
                }
            }

            @Override
            public void onFinish() {
                // Clears isFocusing first, so onStop and onBackPressed treat the activity as no
                // longer focusing.
                preferences.put("isFocusing", false);
                finished = true;


                // voice_mode_type 0 plays R.raw.failure after a one-second delay, 1 vibrates for
                // one second, and any other value does neither.
                if (preferences.getInt("voice_mode_type", 0) == 0) {
                    try {
                        new Handler().postDelayed(() -> {
                            Utils.playSound(PlantingActivity.this, R.raw.failure);
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (preferences.getInt("voice_mode_type", 0) == 1) {
                    VibrateUtils.vibrate(1000L);
                }
                // The success path stops the service, shows the shared end view, restores the set
                // minutes in the time label, loads tree image 3 and opens the success layer.
                stopBackgroundService();
                showFinishedView();
                tvFocusTip.setText(R.string.great_praise);
                tvTime.setText(String.format(getString(R.string.setting_time), String.valueOf(focusSetting.getSettingTime())));
                Glide.with(context).load(tree.getImages().get(3).getImage()).into(ivTreeType);
                showSuccessDialog();
                // Completes the row created at the end of the cancel window: time is the full set
                // minutes and timeStr is the start day as yyyy.MM.dd. This needs focusResult to
                // exist, which holds once the roughly ten-tick window has passed.
                resultRealm.executeTransaction(realm -> {
                    focusResult.setEndTime(System.currentTimeMillis());
                    focusResult.setTime(focusSetting.getSettingTime());
                    focusResult.setSuccess(true);
                    focusResult.setTimeStr(DateUtils.convertToHMS(focusResult.getStartTime(), "yyyy.MM.dd"));
                });
                // Adds one to the planted count of the tree named in the result; requireNonNull
                // throws if that tree row cannot be found.
                treeRealm.executeTransaction(realm -> {
                    RealmQuery<TreeItem> treeItemRealmQuery = treeRealm.where(TreeItem.class);
                    treeItemRealmQuery.equalTo("name", focusResult.getTreeType());
                    TreeItem treeItem = Objects.requireNonNull(treeItemRealmQuery.findFirst());
                    treeItem.setPlantCount(treeItem.getPlantCount() + 1);
                });
                // Adds the full set minutes to the base read at construction.
                preferences.put("todayTime", todayTimeBase + (int) focusSetting.getSettingTime());
            }
        };
        focusTimer.start();
    }

    /**
     * Give-up confirmation built on R.layout.dialog_give_up, with the tree picture filled in by
     * CommonUtil.getDialogPic. The tvEnsure lambda performs the abandonment, and the tvCancel
     * lambda leaves the focus running.
     */
    private void showGiveUpDialog() {
        reportEvent("009_1.0.0_function5");
        g_2 layer = g_2.w(this);
        layer.h(R.layout.dialog_give_up)
                .e(false).f(false)
                .c(ContextCompat.getColor(this, R.color.bg_60000))
                .d((dialog1) -> {
                    ImageView ivTree = dialog1.l(R.id.ivTree);
                    CommonUtil.getDialogPic(tree.getName(), ivTree);
                })
                .o(R.id.tvEnsure, (dialog1, v) -> {
                    // Stops the service and the timer and clears isFocusing before the result row
                    // is touched, so no later tick can change the state.
                    stopBackgroundService();
                    focusTimer.cancel();
                    preferences.put("isFocusing", false);
                    // AbandonTransaction is given this activity; setting giveUpState to 2
                    // afterwards keeps onDestroy from writing the partial record.
                    resultRealm.executeTransaction(new AbandonTransaction(this));
                    giveUpState = 2;
                    // Adds whole elapsed minutes to the base; for example, 754,000 ms elapsed adds
                    // 12.
                    preferences.put("todayTime", todayTimeBase + (int) elapsedMillis / (60 * 1000));
                    showFinishedView();
                    // The time label shows the row's end time minus its start time as mm:ss, read
                    // after the transaction above has run.
                    tvTime.setText(DateUtils.convertToHMS(focusResult.getEndTime() - focusResult.getStartTime(), "mm:ss"));
                    ivTreeType.setImageResource(R.mipmap.ic_tree_dead);
                    tvFocusTip.setText(R.string.fail_tip);
                    // A first abandonment, or any abandonment by a VIP user, gets the comfort
                    // layer. A later abandonment by a non-VIP user sets havePunishment and gets
                    // the plant-fail layer. isFirstAbandon is cleared afterwards either way.
                    if (!preferences.getBoolean("isFirstAbandon", true) && !CommonUtil.getVip()) {
                        preferences.put("havePunishment", true);
                        showPlantFailDialog();
                    } else {
                        showFailComfortDialog();
                    }
                    preferences.put("isFirstAbandon", false);
                    dialog1.k();
                })
                .o(R.id.tvCancel, (dialog1, v) -> dialog1.k())
                .r(R.id.ivDismiss)
                .v();
    }

    /**
     * Reached from the give-up handler when no penalty applies; only the tvOK lambda and ivDismiss
     * are bound.
     */
    private void showFailComfortDialog() {
        reportEvent("010_1.0.0_function6");
        g_2 layer = g_2.w(this);
        layer.h(R.layout.dialog_fail_comfort)
                .e(false).f(false)
                .c(ContextCompat.getColor(this, R.color.bg_60000))
                .o(R.id.tvOK, (dialog1, v) -> dialog1.k())
                .r(R.id.ivDismiss)
                .v();
    }

    /**
     * Shared end state for success and give-up: it stops the music and the player animation; hides
     * the player, the player tip and the cancel button; and shows the back arrow, the focus-time
     * title and the end view.
     */
    private void showFinishedView() {
        playing = false;
        MediaUtil.pause();
        tvFocusTimeTitle.setVisibility(View.VISIBLE);
        ivPageBack.setVisibility(View.VISIBLE);
        ivPlayer.clearAnimation();
        ivPlayer.setVisibility(View.GONE);
        clPlayerTip.setVisibility(View.GONE);
        tvCancelFocus.setVisibility(View.GONE);
        clEndView.setVisibility(View.VISIBLE);
    }


    /**
     * Every listed view shares this handler, which dispatches on the view id.
     */
    @OnClick({R.id.tvCancelFocus, R.id.flRest, R.id.flShare, R.id.ivPlayer, R.id.flStatistics, R.id.ivPageBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancelFocus:
                // Leaving inside the cancel window costs nothing: no result row exists yet and
                // todayTime is untouched. After the window, the give-up layer decides.
                if (giveUpState == 0) {
                    stopBackgroundService();
                    focusTimer.cancel();
                    preferences.put("isFocusing", false);
                    // finish runs before the MainActivity check, so the check sees whatever
                    // activity is on top at that moment.
                    finish();
                    if (!(ActivityUtils.getTopActivity() instanceof MainActivity)) {
                        startActivity(new Intent(PlantingActivity.this, MainActivity.class));
                    }
                } else {
                    showGiveUpDialog();
                }
                break;
            case R.id.flRest:
                reportEvent("015_1.0.0_function9");
                showRestDialog();
                break;
            case R.id.ivPlayer:
                // A set flag swallows exactly one tap and then clears itself.
                if (skipPlayerToggle) {
                    skipPlayerToggle = false;
                    return;
                }
                // Flips playing; the rotation and the playback then both follow the new value.
                if (playing) {
                    playing = false;
                } else {
                    playing = true;
                }
                startPlayerRotation();
                updatePlayerState();
                break;
            case R.id.flShare:
                reportEvent("018_1.0.0_function12");
                showShareDialog();
                break;
            case R.id.flStatistics:
                reportEvent("017_1.0.0_function11");
                // Avoids opening a second StatisticsActivity when one is already on top;
                // ivPageBack uses the same check for MainActivity.
                if (ActivityUtils.getTopActivity() instanceof StatisticsActivity) {
                    return;
                }
                startActivity(new Intent(PlantingActivity.this, StatisticsActivity.class));
                break;
            case R.id.ivPageBack:
                if (ActivityUtils.getTopActivity() instanceof MainActivity) {
                    return;
                }
                startActivity(new Intent(PlantingActivity.this, MainActivity.class));
                break;
        }
    }

    /**
     * Spins the player icon 360 degrees about its centre every five seconds at constant speed,
     * repeating without end. When playing is false it clears any running animation instead. A new
     * animation object is built on every call.
     */
    private void startPlayerRotation() {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        rotateAnimation.setDuration(5000);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        if (playing) {
            ivPlayer.startAnimation(rotateAnimation);
        } else {
            ivPlayer.clearAnimation();
        }
    }

    /**
     * Rest picker: fills the wheel with "1" to "60" and preselects index 9, which is 10 minutes;
     * that value is used if the user confirms without scrolling.
     */
    private void showRestDialog() {
        restMinuteOptions = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            restMinuteOptions.add(String.valueOf(i + 1));
        }
        g_2 layer = g_2.w(this);
        layer.h(R.layout.dialog_pick_rest_time)
                .f(false).e(true)
                .c(ContextCompat.getColor(this, R.color.bg_60000))
                .d(new i_2.n() {
                    @Override
                    public void bind(g_2 binder) {
                        WheelPicker wheelPicker = binder.l(R.id.wpTime);
                        wheelPicker.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        wheelPicker.setData(restMinuteOptions);

                        selectedRestTime = restMinuteOptions.get(9);
                        wheelPicker.setSelectedItemPosition(9);
                        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(WheelPicker wheelPicker, Object o, int i) {
                                // Wheel position i maps to restMinuteOptions.get(i), so position 0
                                // is "1" minute.
                                selectedRestTime = restMinuteOptions.get(i);
                            }
                        });
                    }
                })
                .o(R.id.tvEnsure, (dialog1, v) -> {
                    // Cancels any rest timer already running so that only one counts down, then
                    // swaps the focus tip for the rest labels.
                    if (restTimer != null) {
                        restTimer.cancel();
                    }

                    reportEvent("016_1.0.0_function10");
                    tvFocusTip.setVisibility(View.GONE);
                    tvRest.setVisibility(View.VISIBLE);
                    tvRestTime.setVisibility(View.VISIBLE);
                    tvRestTime.setText(String.format(getString(R.string.setting_time), selectedRestTime));
                    startRestTimer();
                    dialog1.k();
                })
                .r(R.id.ivDismiss).v();
    }

    /**
     * Counts down the chosen rest; for example, "10" gives 600,000 ms. Each tick stores the
     * remaining ms under restTime, and isResting stays true until onFinish or onDestroy clears it.
     */
    private void startRestTimer() {
        preferences.put("isResting", true);
        restTimer = new CountDownTimer(Integer.parseInt(selectedRestTime) * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                preferences.put("restTime", millisUntilFinished);
                if (millisUntilFinished > 0) {
                    tvRestTime.setText(DateUtils.convertToHMS(millisUntilFinished, "mm:ss"));
                }
            }

            @Override
            public void onFinish() {
                // Puts the focus tip back and hides the rest labels.
                preferences.put("isResting", false);
                tvFocusTip.setVisibility(View.VISIBLE);
                tvRest.setVisibility(View.GONE);
                tvRestTime.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Share layer that fills in the tree name, a focus-time line and the tree image. Today's total
     * from todayTime appears only after success; otherwise the line shows share_fail_tip.
     */
    private void showShareDialog() {
        g_2 layer = g_2.w(this);
        layer.h(R.layout.dialog_share_tree)
                .f(false).e(true).b(0.05f)
                .d((dialog1 -> {
                    TextView tvTreeName = dialog1.l(R.id.tvTreeName);
                    TextView tvFocusTime = dialog1.l(R.id.tvFocusTime);
                    ImageView ivTree = dialog1.l(R.id.ivTree);
                    tvTreeName.setText(tree.getName());

                    // Looks up the stored row matching this session's tree, minutes, music, tag
                    // and start time, read from the focusResult field.
                    FocusResult focusResult = resultRealm.where(FocusResult.class)
                            .equalTo("treeType", this.focusResult.getTreeType())
                            .equalTo("settingTime", this.focusResult.getSettingTime())
                            .equalTo("musicType", this.focusResult.getMusicType())
                            .equalTo("tagName", this.focusResult.getTagName())
                            .equalTo("startTime", this.focusResult.getStartTime())
                            .findFirst();

                    if (finished) {
                        tvFocusTime.setText(String.format(getString(R.string.today_focus_time), String.valueOf(preferences.getInt("todayTime"))));
                    } else {
                        tvFocusTime.setText(R.string.share_fail_tip);
                    }
                    CommonUtil.getDialogPic(tree.getName(), ivTree);
                    Glide.with(this).load(tree.getImages().get(3).getImage()).into(ivTree);
                }))
                .o(R.id.tvSave, (dialog1, v) -> {
                    // The save lambda renders clContain to a bitmap first, so a later permission
                    // grant saves that same picture.
                    ConstraintLayout clContain = dialog1.l(R.id.clContain);
                    Bitmap bitmap = Utils.viewConversionBitmap(clContain);

                    // Assigned to the inherited permissionsListener: when the request code matches
                    // and the first result is granted, it saves the bitmap; otherwise it shows
                    // permission_write_storage.
                    permissionsListener = (requestCode, permissions, grantResults) -> {
                        if (requestCode == 1011 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Utils.saveImageToAlbum(this, bitmap);
                        } else {
                            ToastUtils.showShort(R.string.permission_write_storage);
                        }
                    };
                    // Asks through DialogUtil only when neither write nor read storage is granted,
                    // then returns without saving. Otherwise it saves at once and shows
                    // picture_saved.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        DialogUtil.setPermission(this, 1, new PermissionSaveCallback(this));

                        return;
                    }
                    Utils.saveImageToAlbum(this, bitmap);
                    ToastUtils.showShort(R.string.picture_saved);
                    dialog1.k();
                })
                .o(R.id.tvShare, (dialog1, v) -> {
                    // Same flow as save, except the bitmap goes to Utils.saveImageAndShare and no
                    // toast is shown.
                    ConstraintLayout clContain = dialog1.l(R.id.clContain);
                    Bitmap bitmap = Utils.viewConversionBitmap(clContain);
                    permissionsListener = (requestCode, permissions, grantResults) -> {
                        if (requestCode == 1011 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Utils.saveImageAndShare(this, bitmap);
                        } else {
                            ToastUtils.showShort(R.string.permission_write_storage);
                        }
                    };

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        DialogUtil.setPermission(this, 2, new PermissionShareCallback(this));

                        return;
                    }
                    Utils.saveImageAndShare(this, bitmap);

                    dialog1.k();
                })
                .r(R.id.ivDismiss)
                .v();
    }

    /**
     * Success layer with the tree name and picture; onFinish shows it.
     */
    private void showSuccessDialog() {
        g_2 layer = g_2.w(this);
        layer.h(R.layout.dialog_plant_success)
                .f(false).e(true)
                .c(ContextCompat.getColor(this, R.color.bg_60000))
                .d((dialog1) -> {
                    TextView tvTreeName = dialog1.l(R.id.tvTreeName);
                    ImageView ivTree = dialog1.l(R.id.ivTree);
                    tvTreeName.setText(tree.getName());
                    CommonUtil.getDialogPic(tree.getName(), ivTree);
                })
                .r(R.id.ivDismiss, R.id.tvOK)
                .v();
    }

    /**
     * Penalty layer for a repeated non-VIP abandonment, stored in the dialog field. tvBuyVip
     * passes a callback to DialogUtil.set_buy_vip, ivDismiss finishes the activity, and
     * lnWatchVideo calls the inherited watchVideo.
     */
    private void showPlantFailDialog() {
        reportEvent("011_1.0.0_function7");
        dialog = g_2.w(this);
        dialog.h(R.layout.dialog_plant_fail)
                .e(false).f(false)
                .c(ContextCompat.getColor(this, R.color.bg_60000))
                .o(R.id.tvBuyVip, (dialog1, v) -> {
                    DialogUtil.set_buy_vip(PlantingActivity.this, () -> {
                        dialog1.k();
                    });
                })
                .o(R.id.ivDismiss, (dialog1, v) -> {
                    finish();
                    dialog1.k();
                })
                .o(R.id.lnWatchVideo, (dialog1, v) -> watchVideo()).v();
    }

    /**
     * Leaving the screen while isFocusing is true or unset starts the background service, subject
     * to the two checks in startBackgroundService.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (preferences.getBoolean("isFocusing", true)) {
            startBackgroundService();
        }
    }

    @Override
    public void onDestroy() {
        // isFocusing is cleared before anything else, so an activity destroyed mid-focus does not
        // leave the flag set.
        preferences.put("isFocusing", false);
        super.onDestroy();
        stopBackgroundService();
        MediaUtil.releaseMedia();
        MediaUtil.playCompletionCallBack = null;
        playing = false;
        // The timers are null when init returned early.
        if (focusTimer != null) {
            focusTimer.cancel();
        }
        // A rest ends with the activity, so isResting is reset together with the timer.
        if (restTimer != null) {
            restTimer.cancel();
            preferences.put("isResting", false);
        }
        // The four stores are opened together in init, so one null check covers them.
        if (focusRealm != null) {
            focusRealm.close();
            treeRealm.close();
            musicRealm.close();
            tagRealm.close();
        }

        // Nothing is recorded if the cancel window is still open, the session was given up or it
        // already finished.
        if (giveUpState != 1 || finished) {
            if (resultRealm != null) {
                resultRealm.close();
            }
            return;
        }
        // Reached only mid-session after the cancel window closed: the row gets an end time and
        // rounded minutes. One second is added to cover the lag of elapsedMillis. For example,
        // 299,000 ms elapsed gives 300,000 / 60,000 = 5 minutes, where 299,000 alone would give 4.
        resultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                focusResult.setEndTime(System.currentTimeMillis());
                focusResult.setTime((1000 + elapsedMillis) / (60 * 1000));
                focusResult.setTimeStr(DateUtils.convertToHMS(focusResult.getStartTime(), "yyyy.MM.dd"));
            }
        });
        // todayTime receives the same rounded minutes.
        preferences.put("todayTime", todayTimeBase + (int) (1000 + elapsedMillis) / (60 * 1000));
        resultRealm.close();
        startPlayerRotation();
    }

    @Override
    public void onBackPressed() {
        // While focusing, back behaves like the cancel button, except that inside the window it
        // also adds whole elapsed minutes to todayTime; for example, 8,000 ms adds 0. When not
        // focusing, it only returns to MainActivity unless that is already on top.
        if (preferences.getBoolean("isFocusing", true)) {
            if (giveUpState == 0) {
                finish();
                stopBackgroundService();
                focusTimer.cancel();
                preferences.put("isFocusing", false);
                preferences.put("todayTime", todayTimeBase + (int) elapsedMillis / (60 * 1000));
                if (!(ActivityUtils.getTopActivity() instanceof MainActivity)) {
                    startActivity(new Intent(PlantingActivity.this, MainActivity.class));
                }
            } else {
                showGiveUpDialog();
            }
        } else {
            if (ActivityUtils.getTopActivity() instanceof MainActivity) {
                return;
            }
            startActivity(new Intent(PlantingActivity.this, MainActivity.class));
        }
    }

    /**
     * Starts BackgroundService1 only when both openUseBar and openWindowsBar are true.
     */
    public void startBackgroundService() {
        if (preferences.getBoolean("openUseBar") && preferences.getBoolean("openWindowsBar")) {
            startService(new Intent(PlantingActivity.this, BackgroundService1.class));
        }
    }

    /**
     * Called from each path in this class that ends the focus and from onDestroy; per the Android
     * service API, stopping a service that is not running has no effect.
     */
    public void stopBackgroundService() {
        stopService(new Intent(PlantingActivity.this, BackgroundService1.class));
    }

    /**
     * An event already marked handled is ignored; otherwise the app's task is brought forward and
     * return_reminder is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FocusInterruptEvent event) {
        if (event.handled) return;
        bringAppToFront(this);
        ToastUtils.showShort(R.string.return_reminder);
    }

    /**
     * Scans up to 100 running tasks and moves the first one whose top activity belongs to this
     * package to the front; if the ActivityManager is missing, it does nothing.
     */
    private void bringAppToFront(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(100)) {
            if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                activityManager.moveTaskToFront(task.id, 0);
                break;
            }
        }
    }

    /**
     * Only a RESULT_OK result acts on the stored dialog field and then runs the inherited
     * onResultOk; any other result code returns early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        dialog.k();
        onResultOk();
    }

    /**
     * Does nothing when showPlantFailDialog has never run, because the field is still null.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.n()) {
            dialog.k();
        }
    }

    /**
     * Passes the unlock result to the base class, then calls k on the stored dialog whatever the
     * value is.
     */
    @Override
    public void onUnlockResult(boolean unlocked) {
        super.onUnlockResult(unlocked);
        dialog.k();
    }
}
