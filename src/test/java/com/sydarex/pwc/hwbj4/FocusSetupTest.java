/*
 * Drives FocusSettingActivity as a user would and checks the setting handed to PlantingActivity:
 * defaults on first use, the newest record's setting later, the time picker's range, tags,
 * unlocking a tree or track with a rewarded ad, the music preview, and presets saved behind the
 * VIP trial. plant taps the start button and reads the FocusSettingBean from the started intent,
 * so most tests end by comparing its four fields as one string.
 */
package com.sydarex.pwc.hwbj4;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bfy.adlibrary.BFYAdMethod;
import com.ms.banner.Banner;
import com.sydarex.pwc.hwbj4.adapter.MyGroupAdapter;
import com.sydarex.pwc.hwbj4.adapter.TagAdapter;
import com.sydarex.pwc.hwbj4.adapter.TreeAdapter;
import com.sydarex.pwc.hwbj4.bean.FocusResult;
import com.sydarex.pwc.hwbj4.bean.FocusSettingBean;
import com.sydarex.pwc.hwbj4.bean.Music;
import com.sydarex.pwc.hwbj4.bean.TreeItem;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.view.BitmapScrollPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FocusSetupTest extends AppTestBase {

    private static FocusSettingActivity open() {
        // setup runs the screen through resume and makes it visible, so views are laid out and
        // sized when a test begins.
        return Robolectric.buildActivity(FocusSettingActivity.class).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps tvPlant and returns the setting handed to the focus session. */
    private static FocusSettingBean plant(FocusSettingActivity a) {
        click(a.findViewById(R.id.tvPlant));
        // getNextStartedActivity removes the intent it returns, so each call sees only starts
        // since the previous one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlantingActivity.class.getName(), next.getComponent().getClassName());
        // The setting travels as a Parcelable extra under the key focusSetting.
        return next.getParcelableExtra("focusSetting");
    }

    private static void assertSetting(FocusSettingBean s, String tree, String tag, String music, long minutes) {
        // Joining the four fields into one string shows every difference in a single failure
        // message.
        assertEquals(tree + " " + tag + " " + music + " " + minutes,
                s.getTreeName() + " " + s.getTagName() + " " + s.getMusic() + " " + s.getSettingTime());
    }

    /** A touch on the picker from downX to upX; equal values make a tap. */
    private static void touch(BitmapScrollPicker picker, float downX, float upX) {
        // Both events share time 0; the picker reads only x, and y 10 lies inside the view.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, 10, 0));
    }

    private static TreeAdapter.ViewHolder tree(FocusSettingActivity a, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows on screen can be used.
        return (TreeAdapter.ViewHolder) ((RecyclerView) a.findViewById(R.id.rvTreeItem)).findViewHolderForAdapterPosition(position);
    }

    /** Whether the stored tree or track of that name is locked. */
    private static boolean locked(String name) {
        TreeItem tree = Realm.getInstance(CommonUtil.getTreeRealmConfig()).where(TreeItem.class).equalTo("name", name).findFirst();
        // A name not found among the trees is looked up among the music tracks.
        return tree != null ? tree.isLock() : Realm.getInstance(CommonUtil.getMusicRealmConfig()).where(Music.class).equalTo("name", name).findFirst().isLock();
    }

    @Test
    public void opensWithTheDefaultSettingOnFirstUse() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is built from the intent MainActivity started, so it opens as the app opens
        // it.
        click(main.findViewById(R.id.tvFocusSetting));
        Intent intent = shadowOf(main).getNextStartedActivity();
        FocusSettingActivity a = Robolectric.buildActivity(FocusSettingActivity.class, intent).setup().get();

        // The picker runs from 10 in steps of five, so 25 minutes is slot 3: 10 + 3 × 5 = 25.
        assertEquals("25", text(a, R.id.tvTime));
        assertEquals(3, ((BitmapScrollPicker) a.findViewById(R.id.pickerTime)).getSelectedPosition());
        assertEquals("森林", text(a, R.id.tvMusicChoose));
        // viewMast is hidden only on the selected tree, and the tree at position 0 is the default.
        assertEquals(View.GONE, tree(a, 0).viewMast.getVisibility());
        assertSetting(plant(a), "橡树", "未设定", "森林", 25);
    }

    @Test
    public void opensWithTheLatestRecordAfterOne() {
        // A focus leaves a setting and a record behind; the newer record wins.
        record("松树", "学习", "雨声", 60, 1000);
        record("竹子", "工作", "钢琴", 120, 2000);
        FocusSettingActivity a = open();

        assertEquals("120", text(a, R.id.tvTime));
        // 120 minutes is slot (120 − 10) / 5 = 22, the last one.
        assertEquals(22, ((BitmapScrollPicker) a.findViewById(R.id.pickerTime)).getSelectedPosition());
        assertEquals("钢琴", text(a, R.id.tvMusicChoose));
        // Position 4 holds the tree named in the newer record.
        assertEquals(View.GONE, tree(a, 4).viewMast.getVisibility());
        assertSetting(plant(a), "竹子", "工作", "钢琴", 120);
    }

    /**
     * Writes one setting and one result into their two stores; only the result has a start time,
     * which decides which record is newest.
     */
    private static void record(String tree, String tag, String music, long minutes, long start) {
        Realm.getInstance(CommonUtil.getFocusSettingRealmConfig()).executeTransaction(realm -> {
            FocusSettingBean setting = realm.createObject(FocusSettingBean.class);
            setting.setTreeName(tree);
            setting.setTagName(tag);
            setting.setMusic(music);
            setting.setSettingTime(minutes);
        });
        Realm.getInstance(CommonUtil.getFocusResultRealmConfig()).executeTransaction(realm -> {
            FocusResult result = realm.createObject(FocusResult.class);
            result.setTreeType(tree);
            result.setTagName(tag);
            result.setMusicType(music);
            result.setSettingTime(minutes);
            result.setStartTime(start);
        });
    }

    @Test
    public void timePickerGivesTenToHundredTwentyInStepsOfFive() {
        FocusSettingActivity a = open();
        BitmapScrollPicker picker = a.findViewById(R.id.pickerTime);
        // Slots are square, so the view's height is the width of one slot.
        int slot = picker.getHeight();

        // A tap near the right edge steps forward one slot, from 25 to 30; a tap near the left
        // edge steps back.
        touch(picker, picker.getWidth() - 10, picker.getWidth() - 10);
        assertEquals("30", text(a, R.id.tvTime));
        touch(picker, 10, 10);
        assertEquals("25", text(a, R.id.tvTime));
        // A leftward drag of 3 × slot gives 3 slots, so 25 + 15 = 40.
        touch(picker, 3 * slot + 20, 20);
        assertEquals("40", text(a, R.id.tvTime));
        // A drag of forty slots to the right is clamped at slot 0, the shortest time of 10; the
        // drag back is clamped at slot 22, which is 120.
        touch(picker, 0, 40 * slot);
        assertEquals(0, picker.getSelectedPosition());
        assertEquals("10", text(a, R.id.tvTime));
        touch(picker, 40 * slot, 0);
        assertEquals(22, picker.getSelectedPosition());
        assertEquals("120", text(a, R.id.tvTime));
    }

    @Test
    public void tappingATagSelectsIt() {
        FocusSettingActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rvTagItem);
        TagAdapter adapter = (TagAdapter) rv.getAdapter();

        // Choosing a second tag clears the first, so only position 4 ends up selected.
        click(((TagAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(2)).clTagView);
        click(((TagAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(4)).clTagView);
        for (int i = 0; i < adapter.items.size(); i++) {
            assertEquals("tag " + i, i == 4, adapter.items.get(i).isSelected());
        }
        assertEquals("娱乐", plant(a).getTagName());
    }

    @Test
    public void lockedTreeUnlocksOnlyAfterAWatchedAdAndFreeTreeIsSelectedAtOnce() {
        FocusSettingActivity a = open();
        // The tree at position 2 starts locked on first use.
        assertEquals(View.VISIBLE, tree(a, 2).ivLock.getVisibility());

        // No ad: the load times out.
        click(tree(a, 2).clCardView);
        assertEquals(a.getString(R.string.unlock), ((TextView) inTopLayer(a, R.id.tvUnlockTree)).getText().toString());
        click(inTopLayer(a, R.id.lnUnlockTree));
        // With no ad available, four seconds pass before loading gives up and the failure toast
        // shows.
        idleFor(Duration.ofSeconds(4));
        assertEquals("加载失败，请重试！", latestToast());
        // An ad closed before its end.
        BFYAdMethod.setAdAvailable(true);
        click(tree(a, 2).clCardView);
        click(inTopLayer(a, R.id.lnUnlockTree));
        // closeAd(false) ends the ad early, which grants nothing: the tree stays locked and the
        // default stays chosen.
        BFYAdMethod.closeAd(false);
        idleFor(Duration.ofSeconds(1));
        assertEquals("未看完，不能获取奖励！", latestToast());
        assertTrue(locked("樱花"));
        assertEquals("橡树", plant(a).getTreeName());

        // Opened on tree 1, paged to tree 2, watched: tree 2 is unlocked and chosen.
        click(tree(a, 1).clCardView);
        ((ViewPager) ((Banner) inTopLayer(a, R.id.bannerTree)).getChildAt(0)).setCurrentItem(2);
        click(inTopLayer(a, R.id.lnUnlockTree));
        BFYAdMethod.closeAd(true);
        idleFor(Duration.ofSeconds(1));
        assertFalse(locked("樱花"));
        assertTrue(locked("松树"));
        assertEquals(View.GONE, tree(a, 2).ivLock.getVisibility());
        assertEquals(View.GONE, tree(a, 2).viewMast.getVisibility());
        assertEquals("樱花", plant(a).getTreeName());

        // A free tree is selected without a dialog.
        click(tree(a, 0).clCardView);
        // A free tree opens no dialog, so the top layer has no unlock button.
        assertNull(inTopLayer(a, R.id.lnUnlockTree));
        assertEquals(View.VISIBLE, tree(a, 2).viewMast.getVisibility());
        assertEquals("橡树", plant(a).getTreeName());
    }

    private static int icon(ImageView view) {
        // The resource the drawable was created from tells which icon is showing.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static ViewPager openMusicDialog(FocusSettingActivity a) {
        click(a.findViewById(R.id.clMusic));
        // Idles long enough for the work the dialog posts with a delay before the banner is read.
        idleFor(Duration.ofMillis(600));
        return (ViewPager) ((Banner) inTopLayer(a, R.id.bannerMusic)).getChildAt(0);
    }

    @Test
    public void musicDialogPagesPlaysUnlocksAfterAWatchedAdAndChoosesAFreeTrack() {
        // Gives the raw resource used for the preview a 60 s duration and no preparation delay, so
        // preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(org.robolectric.RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.sydarex.pwc.hwbj4/raw/failure")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each player's shadow as it is created, so the first player's state can be read
        // after the screen closes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<FocusSettingActivity> screen = Robolectric.buildActivity(FocusSettingActivity.class).setup();
        FocusSettingActivity a = screen.get();
        ViewPager pager = openMusicDialog(a);
        TextView action = inTopLayer(a, R.id.tvUnlockMusic);
        ImageView play = inTopLayer(a, R.id.ivPlay);
        assertEquals(0, pager.getCurrentItem());
        // The first track is free, so its button chooses rather than unlocks.
        assertEquals(a.getString(R.string.choose), action.getText().toString());

        // Play, pause, play again: each icon shows the player's state before the tap.
        click(play);
        assertEquals(R.mipmap.ic_pause, icon(play));
        click(play);
        assertEquals(R.mipmap.ic_play, icon(play));
        click(play);
        assertEquals(R.mipmap.ic_pause, icon(play));
        // A fourth tap leaves the preview paused before paging.
        click(play);

        pager.setCurrentItem(1);
        idleFor(Duration.ofMillis(600));
        assertEquals(a.getString(R.string.unlock), action.getText().toString());
        // The ad mark shows on a locked track.
        assertEquals(View.VISIBLE, inTopLayer(a, R.id.ivAd).getVisibility());
        BFYAdMethod.setAdAvailable(true);
        click(inTopLayer(a, R.id.lnUnlockMusic));
        // An ad closed early changes neither the chosen track nor the lock.
        BFYAdMethod.closeAd(false);
        idleFor(Duration.ofSeconds(1));
        assertEquals("森林", text(a, R.id.tvMusicChoose));
        assertTrue(locked("雨声"));

        pager = openMusicDialog(a);
        pager.setCurrentItem(1);
        idleFor(Duration.ofMillis(600));
        click(inTopLayer(a, R.id.lnUnlockMusic));
        // A watched ad unlocks the second track and makes it the choice at once.
        BFYAdMethod.closeAd(true);
        idleFor(Duration.ofSeconds(1));
        assertEquals("雨声", text(a, R.id.tvMusicChoose));
        assertFalse(locked("雨声"));
        assertEquals("雨声", plant(a).getMusic());

        // Reopens on the chosen track; the free first track is chosen directly.
        pager = openMusicDialog(a);
        // The dialog reopens on the page of the chosen track.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idleFor(Duration.ofMillis(600));
        click(inTopLayer(a, R.id.lnUnlockMusic));
        assertEquals("森林", text(a, R.id.tvMusicChoose));
        assertEquals("森林", plant(a).getMusic());
        screen.pause().stop().destroy();
        // Destroying the screen releases the preview player, which puts it in END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void plantOpensTheFocusWithTheChosenSetting() {
        FocusSettingActivity a = open();
        BitmapScrollPicker picker = a.findViewById(R.id.pickerTime);
        // Three slots forward from the default 25 gives 40.
        touch(picker, 3 * picker.getHeight() + 20, 20);
        RecyclerView tags = a.findViewById(R.id.rvTagItem);
        // The tag at position 1 replaces the default tag.
        click(((TagAdapter.ViewHolder) tags.findViewHolderForAdapterPosition(1)).clTagView);
        assertSetting(plant(a), "橡树", "学习", "森林", 40);
    }

    @Test
    public void addToMyGroupSavesEachPresetOnceAfterTheVipTrial() {
        FocusSettingActivity a = open();
        // Starts a session and cancels it inside its window, coming back to the setting screen as
        // a user would.
        click(a.findViewById(R.id.tvPlant));
        cancelInWindow(Robolectric.buildActivity(PlantingActivity.class, shadowOf(a).getNextStartedActivity()).setup());
        RecyclerView groups = a.findViewById(R.id.rvGroup);

        // Without VIP the tap saves nothing and brings up the offer that takeVipTrial then uses.
        click(a.findViewById(R.id.clAddGroup));
        assertEquals(0, groups.getAdapter().getItemCount());
        takeVipTrial(a);
        // Taking the trial saves the waiting preset and shows the group list in place of the
        // container.
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.flContainer).getVisibility());
        assertEquals(1, groups.getChildCount());

        // Back on the setting tab the same setting is refused as already saved, and the count
        // stays at one.
        click(a.findViewById(R.id.tvTabSetting));
        click(a.findViewById(R.id.clAddGroup));
        assertEquals(a.getString(R.string.exist_group), latestToast());
        assertEquals(1, groups.getAdapter().getItemCount());

        BitmapScrollPicker picker = a.findViewById(R.id.pickerTime);
        // A tap near the right edge moves the time to 30, which makes a new preset.
        touch(picker, picker.getWidth() - 10, picker.getWidth() - 10);
        click(a.findViewById(R.id.clAddGroup));
        assertEquals(2, groups.getChildCount());
        MyGroupAdapter.ViewHolder second = (MyGroupAdapter.ViewHolder) groups.findViewHolderForAdapterPosition(1);
        // The name joins tree, tag and music with middle dots, and the time field holds the
        // minutes with their suffix.
        assertEquals("橡树 · 未设定 · 森林 30分钟", second.tvGroupName.getText() + " " + second.tvGroupTime.getText());
        // Removes any earlier start so the next read belongs to the preset tap.
        shadowOf(a).getNextStartedActivity();
        click(second.itemView);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlantingActivity.class.getName(), next.getComponent().getClassName());
        assertSetting(next.getParcelableExtra("focusSetting"), "橡树", "未设定", "森林", 30);
        // A session opened from a preset starts no other screen during set-up.
        assertNull(shadowOf(Robolectric.buildActivity(PlantingActivity.class, next).setup().get()).getNextStartedActivity());
    }
}
