/*
 * Drives PlantingActivity under Robolectric through a whole focus session: starting from a
 * setting, the cancel window of the first ticks, the record written to Realm when that window
 * closes, completion, giving up, leaving mid-session, and the rest, share, player and navigation
 * controls afterwards. Every session is built by plant, which stamps its start on the uptime clock
 * so idleUntil can advance the looper to an exact offset from it. Assertions read views, the top
 * dialog layer, the Realm stores and SPUtils keys. Realm rows and SPUtils keys persist between
 * sessions within one test, so later sessions see earlier records, plant counts and give-up
 * counts.
 */
package com.sydarex.pwc.hwbj4;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bfy.adlibrary.BFYAdMethod;
import com.sydarex.pwc.hwbj4.bean.FocusResult;
import com.sydarex.pwc.hwbj4.bean.FocusSettingBean;
import com.sydarex.pwc.hwbj4.bean.TreeItem;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.Constants;
import com.sydarex.pwc.hwbj4.util.DateUtils;
import com.sydarex.pwc.hwbj4.util.MediaUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Classes in these two packages are loaded through Robolectric's instrumenting class loader, so
 * shadows apply to them.
 */
@Config(instrumentedPackages = {"com.sydarex.pwc.hwbj4", "plant.focus.app.core"})
public class PlantingActivityTest extends AppTestBase {
    // JUnit builds a new test instance for each test, so this list starts empty per test; within a
    // test it grows across sessions until cleared by hand.
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /** When the latest session started; its timer ticks at once, then every second. */
    private long started;

    @Before
    public void media() {
        // Every media source reports a 600000 ms (ten-minute) duration and a zero preparation
        // delay, so music prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // The listener is static; setting it here on each run points it at this instance's list,
        // which soundPlayed scans.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    // Returns the controller rather than the activity so tests can recreate or destroy the page;
    // setup() runs create, start and resume.
    private ActivityController<PlantingActivity> plant(long minutes) {
        FocusSettingBean setting = new FocusSettingBean();
        setting.setTreeName("橡树");
        setting.setTagName("学习");
        setting.setMusic("森林");
        setting.setSettingTime(minutes);
        SPUtils.getInstance().put("isFocusing", true); // as the plant button does
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlantingActivity.class).putExtra("focusSetting", setting);
        // Taken just before setup, so the first tick scheduled during setup lands at offset zero
        // from this stamp.
        started = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(PlantingActivity.class, intent).setup();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<FocusResult> records() {
        // Reads every FocusResult row in the focus-result store; tests index the rows in the order
        // the sessions wrote them.
        return Realm.getInstance(CommonUtil.getFocusResultRealmConfig()).where(FocusResult.class).findAll();
    }

    /** Idles until that long after the session's start. */
    private void idleUntil(Duration sinceStart) {
        // Idles only for the remainder: with started at 1000, now at 1200 and a target of 8500 ms,
        // it idles 8300 ms.
        idleFor(Duration.ofMillis(started + sinceStart.toMillis() - SystemClock.uptimeMillis()));
    }

    private static TreeItem oak() {
        // findFirst yields null when no tree has this name, so callers would fail on a null
        // dereference.
        return Realm.getInstance(CommonUtil.getTreeRealmConfig()).where(TreeItem.class).equalTo("name", "橡树").findFirst();
    }

    /** The address of Glide's latest load into the view. */
    private static Object glideModel(View view) throws Exception {
        // Throws NullPointerException if no load has tagged the view, and NoSuchFieldException if
        // the request class has no field named model.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** A 25-minute session past its cancel window. */
    private PlantingActivity pastWindow() {
        // Ticks fall at 0, 1, … 9 s, so the tenth tick at 9 s closes the window and 10 s lies one
        // second past it.
        PlantingActivity activity = plant(25).get();
        idleUntil(Duration.ofSeconds(10));
        return activity;
    }

    private static void giveUp(PlantingActivity activity) {
        // Only meaningful after the window: inside it, this first tap ends the session at once and
        // no confirm dialog appears.
        click(activity.findViewById(R.id.tvCancelFocus));
        click(inTopLayer(activity, R.id.tvEnsure));
    }

    @Test
    public void plantButtonStartsTheSessionWithItsSetting() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tvFocusSetting));
        // The setting page is built from the intent the main page started, as the real flow would
        // do.
        FocusSettingActivity setup = Robolectric.buildActivity(FocusSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(setup.findViewById(R.id.tvPlant));
        Intent intent = shadowOf(setup).getNextStartedActivity();
        assertTrue(SPUtils.getInstance().getBoolean("isFocusing", false));
        assertEquals(PlantingActivity.class.getName(), intent.getComponent().getClassName());
        FocusSettingBean setting = intent.getParcelableExtra("focusSetting");
        // Without any choice made on the setting page, the defaults sent are tag 未设定 and 25
        // minutes.
        assertEquals("橡树 未设定 森林 25", setting.getTreeName() + " " + setting.getTagName() + " " + setting.getMusic() + " " + setting.getSettingTime());

        // Only created, not started, so the checks below see what creation alone sets up.
        PlantingActivity activity = Robolectric.buildActivity(PlantingActivity.class, intent).create().get();
        assertEquals("25:00", text(activity, R.id.tvTime));
        assertEquals("未设定", text(activity, R.id.tvTagName));
        // An unset tag draws its dot from the first tag color resource.
        assertEquals(Constants.TAG_COLOR[0], shadowOf(activity.findViewById(R.id.vTagColor).getBackground()).getCreatedFromResId());
        assertEquals(oak().getImages().get(0).getImage(), glideModel(activity.findViewById(R.id.ivTreeType)));
        assertTrue(MediaUtil.isPlaying());
    }

    @Test
    public void cancelInsideTheWindowEndsWithoutRecord() {
        PlantingActivity byButton = plant(25).get();
        idleUntil(Duration.ofMillis(8500)); // nine ticks
        // Nine ticks have passed at 8.5 s, so the label counts down to one: ten minus nine.
        assertEquals(byButton.getString(R.string.cancel) + "(1)", text(byButton, R.id.tvCancelFocus));
        click(byButton.findViewById(R.id.tvCancelFocus));
        assertTrue(byButton.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(byButton).getNextStartedActivity().getComponent().getClassName());

        PlantingActivity byBack = plant(25).get();
        idleUntil(Duration.ofMillis(8500));
        // Back inside the window ends the session the same way the cancel button does.
        byBack.onBackPressed();
        assertTrue(byBack.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(byBack).getNextStartedActivity().getComponent().getClassName());
        assertTrue(records().isEmpty());
        // The setting store still holds only its one earlier entry; neither cancel added a
        // setting.
        assertEquals(1, Realm.getInstance(CommonUtil.getFocusSettingRealmConfig()).where(FocusSettingBean.class).findAll().size());
        assertEquals(0, SPUtils.getInstance().getInt("todayTime"));

        ActivityController<PlantingActivity> rebuilt = plant(25).recreate(); // the old page's end clears isFocusing
        // The recreated page finds isFocusing false and sends the user straight back to the main
        // page.
        assertEquals(MainActivity.class.getName(), shadowOf(rebuilt.get()).getNextStartedActivity().getComponent().getClassName());
        // Eleven seconds carry it past where a live session would have written its record.
        idleFor(Duration.ofSeconds(11));
        assertTrue(records().isEmpty());
        // Tearing the page down stops its timers before the next test.
        rebuilt.pause().stop().destroy();
    }

    @Test
    public void tenthTickClosesTheWindowAndStoresSettingAndRecord() {
        // Wall-clock time before the session bounds the record's start time from below.
        long start = ShadowSystem.currentTimeMillis();
        PlantingActivity activity = plant(30).get();
        idleUntil(Duration.ofMillis(8500));
        assertTrue(records().isEmpty());
        idleUntil(Duration.ofMillis(9500)); // the tenth tick
        assertEquals(activity.getString(R.string.give_up), text(activity, R.id.tvCancelFocus));
        List<FocusSettingBean> settings = Realm.getInstance(CommonUtil.getFocusSettingRealmConfig()).where(FocusSettingBean.class).findAll();
        // The tenth tick appends this session's setting after the existing entry, which is why
        // index 1 is checked.
        assertEquals(2, settings.size());
        FocusSettingBean setting = settings.get(1);
        assertEquals("橡树 学习 森林 30", setting.getTreeName() + " " + setting.getTagName() + " " + setting.getMusic() + " " + setting.getSettingTime());
        FocusResult record = records().get(0);
        assertEquals("橡树 30 森林 学习", record.getTreeType() + " " + record.getSettingTime() + " " + record.getMusicType() + " " + record.getTagName());
        // The record takes the first music icon for 森林, and for tag 学习 it takes the color found
        // for that tag in the tag store.
        assertEquals(Constants.MUSIC_PIC[0], record.getMusicIcon());
        assertEquals(Constants.TAG_COLOR[1], record.getTagColor());
        assertTrue(record.getStartTime() >= start && record.getStartTime() <= ShadowSystem.currentTimeMillis());
        // End time stays zero while the session runs.
        assertEquals(0, record.getEndTime());
        idleFor(Duration.ofMinutes(1));
        // A further minute of ticks still leaves exactly one record.
        assertEquals(1, records().size());

        activity.onBackPressed();
        // Once the window has closed, back asks for confirmation instead of finishing.
        assertFalse(activity.isFinishing());
        assertNotNull(inTopLayer(activity, R.id.tvEnsure));

        Realm.getInstance(CommonUtil.getTagRealmConfig()).deleteAll(); // the setting's tag has no record
        plant(30);
        idleUntil(Duration.ofMillis(9500));
        // With no tag row to match, the second session's record gets color 0.
        assertEquals(0, records().get(1).getTagColor());
    }

    private boolean soundPlayed() {
        for (ShadowMediaPlayer player : players) {
            // A player counts only if it was built from R.raw.failure and has been started.
            if (player.getSourceResId() == R.raw.failure && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void completionRecordsTheSessionAndSoundsOrVibrates() {
        PlantingActivity first = plant(25).get();
        // Half a second past the set 25 minutes, the final tick has completed the session.
        idleUntil(Duration.ofMinutes(25).plusMillis(500));
        assertEquals("橡树", ((TextView) inTopLayer(first, R.id.tvTreeName)).getText().toString());
        assertEquals(first.getString(R.string.great_praise), text(first, R.id.tvFocusTip));
        // On completion the time shows the full set length again.
        assertEquals("25:00", text(first, R.id.tvTime));
        FocusResult record = records().get(0);
        assertTrue(record.isSuccess());
        assertEquals(25, record.getTime());
        assertTrue(record.getEndTime() >= record.getStartTime());
        assertEquals(DateUtils.convertToHMS(record.getStartTime(), "yyyy.MM.dd"), record.getTimeStr());
        // Success adds one to the tree's plant count, and todayTime gains the 25 minutes.
        assertEquals(1, oak().getPlantCount());
        assertEquals(25, SPUtils.getInstance().getInt("todayTime"));
        assertFalse(soundPlayed());
        idleFor(Duration.ofSeconds(1));
        // The sound starts a second after completion, not on the completing tick itself.
        assertTrue(soundPlayed());

        // Cleared so the next check cannot match a player from the first session.
        players.clear();
        // Voice mode 1 swaps the sound for a one-second vibration.
        SPUtils.getInstance().put("voice_mode_type", 1);
        PlantingActivity second = plant(10).get();
        idleUntil(Duration.ofMinutes(10).plusSeconds(2));
        // 25 minutes from the first session plus 10 from this one give 35.
        assertEquals(35, SPUtils.getInstance().getInt("todayTime"));
        assertEquals(2, oak().getPlantCount());
        assertTrue(records().get(1).isSuccess());
        assertFalse(soundPlayed());
        ShadowVibrator vibrator = shadowOf((Vibrator) second.getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals(1000, vibrator.getMilliseconds());
    }

    @Test
    public void giveUpAfterTheWindowKillsTheTreeAndComfortsTheFirstTime() {
        ActivityController<PlantingActivity> session = plant(25);
        PlantingActivity activity = session.get();
        idleUntil(Duration.ofMinutes(3).plusMillis(500));
        click(activity.findViewById(R.id.tvCancelFocus));
        // Cancelling the confirm dialog closes it and leaves the countdown running, as the changed
        // time a minute later shows.
        click(inTopLayer(activity, R.id.tvCancel));
        assertNull(inTopLayer(activity, R.id.tvEnsure));
        String left = text(activity, R.id.tvTime);
        idleFor(Duration.ofMinutes(1));
        assertNotEquals(left, text(activity, R.id.tvTime));

        giveUp(activity);
        FocusResult record = records().get(0);
        assertFalse(record.isSuccess());
        // Given up at about 4.5 minutes, the record keeps whole elapsed minutes: 4.
        assertEquals(4, record.getTime());
        assertEquals(DateUtils.convertToHMS(record.getStartTime(), "yyyy.MM.dd"), record.getTimeStr());
        // Failed minutes still count toward today's time, but the plant count is not raised.
        assertEquals(4, SPUtils.getInstance().getInt("todayTime"));
        assertEquals(0, oak().getPlantCount());
        assertEquals(R.mipmap.ic_tree_dead, shadowOf(((ImageView) activity.findViewById(R.id.ivTreeType)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.fail_tip), text(activity, R.id.tvFocusTip));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clEndView).getVisibility());
        // The first give-up shows the comfort dialog with no offer to watch a video, and leaves
        // havePunishment false.
        assertNull(inTopLayer(activity, R.id.lnWatchVideo));
        click(inTopLayer(activity, R.id.tvOK));
        assertFalse(SPUtils.getInstance().getBoolean("havePunishment"));
        // The record is closed at give-up; half an hour more plus destroy neither adds a record
        // nor moves its end time.
        long ended = record.getEndTime();
        idleFor(Duration.ofMinutes(30));
        session.pause().stop().destroy();
        assertEquals(1, records().size());
        assertFalse(records().get(0).isSuccess());
        assertEquals(ended, records().get(0).getEndTime());
    }

    @Test
    public void laterGiveUpsWithoutVipGetTheFailDialog() {
        // The first give-up only comforts; the second sets havePunishment and offers a video.
        giveUp(pastWindow());
        PlantingActivity second = pastWindow();
        giveUp(second);
        assertTrue(SPUtils.getInstance().getBoolean("havePunishment"));
        BFYAdMethod.setAdAvailable(true);
        click(inTopLayer(second, R.id.lnWatchVideo));
        // A fully watched ad clears the punishment and closes the dialog.
        BFYAdMethod.closeAd(true);
        assertFalse(SPUtils.getInstance().getBoolean("havePunishment"));
        assertNull(inTopLayer(second, R.id.lnWatchVideo));

        PlantingActivity third = pastWindow();
        giveUp(third);
        // Dismissing the fail dialog finishes the page.
        click(inTopLayer(third, R.id.ivDismiss));
        assertTrue(third.isFinishing());

        PlantingActivity fourth = pastWindow();
        giveUp(fourth);
        click(inTopLayer(fourth, R.id.tvBuyVip));
        // Taking the trial through the buy button closes the fail dialog, and from then on
        // give-ups show only the comfort dialog.
        takeVipTrial(fourth);
        assertNull(inTopLayer(fourth, R.id.lnWatchVideo));
        PlantingActivity fifth = pastWindow();
        giveUp(fifth);
        assertNull(inTopLayer(fifth, R.id.lnWatchVideo));
        assertNotNull(inTopLayer(fifth, R.id.tvOK));
    }

    @Test
    public void leavingMidSessionCompletesTheRecordWithElapsedMinutes() {
        ActivityController<PlantingActivity> inWindow = plant(25);
        idleUntil(Duration.ofSeconds(5));
        // Destroyed inside the window, the session leaves no record.
        inWindow.pause().stop().destroy();
        assertTrue(records().isEmpty());

        ActivityController<PlantingActivity> session = plant(25);
        idleUntil(Duration.ofMinutes(3).plusMillis(500));
        session.pause().stop().destroy();
        FocusResult record = records().get(0);
        // Leaving at 3.5 minutes records 3 whole minutes as a failure, the same rounding as giving
        // up, and stops the music.
        assertEquals(3, record.getTime());
        assertFalse(record.isSuccess());
        assertTrue(record.getEndTime() >= record.getStartTime());
        assertEquals(DateUtils.convertToHMS(record.getStartTime(), "yyyy.MM.dd"), record.getTimeStr());
        assertEquals(3, SPUtils.getInstance().getInt("todayTime"));
        assertFalse(MediaUtil.isPlaying());
    }

    private PlantingActivity finished(long minutes) {
        PlantingActivity activity = plant(minutes).get();
        // Two seconds past the set length, then OK closes the completion dialog so the end view is
        // reachable.
        idleUntil(Duration.ofMinutes(minutes).plusSeconds(2));
        click(inTopLayer(activity, R.id.tvOK));
        return activity;
    }

    @Test
    public void restCountsDownThePickedMinutes() {
        PlantingActivity activity = finished(10);
        click(activity.findViewById(R.id.flRest));
        click(inTopLayer(activity, R.id.tvEnsure));
        // Confirming without moving the wheel starts a rest of the default 10 minutes.
        assertEquals("10:00", text(activity, R.id.tvRestTime));

        click(activity.findViewById(R.id.flRest));
        View wheel = inTopLayer(activity, R.id.wpTime);
        float lower = wheel.getHeight() * 0.9f;
        // A down and up at 90% of the wheel's height is a tap below its centre, which picks the
        // next value: 11 minutes.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, lower, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, lower, 0));
        click(inTopLayer(activity, R.id.tvEnsure));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvRest).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvFocusTip).getVisibility());
        idleFor(Duration.ofSeconds(1));
        // One second into an 11-minute rest the display reads 10:59.
        assertEquals("10:59", text(activity, R.id.tvRestTime));
        idleFor(Duration.ofMinutes(11));
        // After the rest runs out, its time is hidden and the focus tip returns.
        assertEquals(View.GONE, activity.findViewById(R.id.tvRestTime).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvFocusTip).getVisibility());
    }

    @Test
    public void shareShowsTheTreeAndSavesOrSharesWithPermission() throws Exception {
        PlantingActivity activity = finished(25);
        click(activity.findViewById(R.id.flShare));
        assertEquals("橡树", ((TextView) inTopLayer(activity, R.id.tvTreeName)).getText().toString());
        assertEquals(activity.getString(R.string.today_focus_time, "25"), ((TextView) inTopLayer(activity, R.id.tvFocusTime)).getText().toString());
        // The share card shows the tree's fourth image.
        assertEquals(oak().getImages().get(3).getImage(), glideModel(inTopLayer(activity, R.id.ivTree)));
        View share = inTopLayer(activity, R.id.tvShare);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // Three inserts follow (save, share, save again), so entries 1 to 3 get streams; only the
        // first is kept to check that bytes were written.
        for (int id = 1; id <= 3; id++) { // the gallery entries the inserts below make
            resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), id == 1 ? picture : new ByteArrayOutputStream());
        }
        click(inTopLayer(activity, R.id.tvSave));
        // A notice comes before the permission request; permission is requested only after it is
        // acknowledged, with code 1011.
        click(inTopLayer(activity, R.id.tvKnow));
        assertEquals(1011, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Simulating the grant runs the pending save, which inserts one image and writes into
        // entry 1.
        activity.onRequestPermissionsResult(1011, storage, granted);
        assertTrue(picture.size() > 0);
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());

        click(share);
        click(inTopLayer(activity, R.id.tvKnow));
        assertEquals(1011, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        // After the grant, sharing inserts a second image and starts a chooser that wraps a send
        // intent streaming entry 2.
        activity.onRequestPermissionsResult(1011, storage, granted);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With storage granted up front, saving skips the notice and the request, toasts, and
        // makes the third insert.
        shadowOf(activity.getApplication()).grantPermissions(storage);
        click(activity.findViewById(R.id.flShare));
        click(inTopLayer(activity, R.id.tvSave));
        assertEquals(activity.getString(R.string.picture_saved), latestToast());
        assertEquals(3, resolver.getInsertStatements().size());

        PlantingActivity failed = pastWindow();
        giveUp(failed);
        click(inTopLayer(failed, R.id.tvOK));
        click(failed.findViewById(R.id.flShare));
        // A failed session's share card shows the fail text in place of the focus time.
        assertEquals(failed.getString(R.string.share_fail_tip), ((TextView) inTopLayer(failed, R.id.tvFocusTime)).getText().toString());
    }

    @Test
    public void playerStatisticsAndBackAfterTheSession() {
        PlantingActivity activity = plant(10).get();
        View disc = activity.findViewById(R.id.ivPlayer);
        assertTrue(MediaUtil.isPlaying());
        assertNotNull(disc.getAnimation());
        // The disc toggles both the music and its spinning animation.
        click(disc);
        assertFalse(MediaUtil.isPlaying());
        assertNull(disc.getAnimation());
        click(disc);
        assertTrue(MediaUtil.isPlaying());
        assertNotNull(disc.getAnimation());

        idleUntil(Duration.ofMinutes(10).plusSeconds(2));
        click(inTopLayer(activity, R.id.tvOK));
        click(activity.findViewById(R.id.flStatistics));
        assertEquals(StatisticsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the session, back and the page back button both lead to the main page.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.findViewById(R.id.ivPageBack));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
