/*
 * Exercises the tree and music shops under Robolectric. Each test starts from MainActivity,
 * follows the started intent into ShopActivity, and drives list rows and the unlock dialog through
 * the AppTestBase helpers. Ads come from BFYAdMethod; the tests set whether one is available and
 * whether it closes as watched. Unlocks are checked in the counters read through SPUtils and in
 * each row's tvNone lock badge. Taking VIP through takeVipTrial must hide the buy bar and every
 * lock, including in shops that are already open.
 */
package com.sydarex.pwc.hwbj4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bfy.adlibrary.BFYAdMethod;
import com.blankj.utilcode.util.SPUtils;
import com.sydarex.pwc.hwbj4.fragment.MusicShopFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTestBase {

    /**
     * Builds a fresh MainActivity on every call, so each shop opened this way comes from its own
     * main screen.
     */
    private static ShopActivity openShop(int entryId) {
        return openShop(Robolectric.buildActivity(MainActivity.class).setup().get(), entryId);
    }

    /**
     * Clicks the entry and builds the shop from the intent MainActivity started, so the shop gets
     * whatever extras the entry set, such as the tab. The 100 ms idle lets delayed work queued
     * during setup run before rows are read.
     */
    private static ShopActivity openShop(MainActivity main, int entryId) {
        click(main.findViewById(entryId));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        idleFor(Duration.ofMillis(100));
        return shop;
    }

    // Lays the list out tall enough that every row is bound.
    private static View item(Activity shop, int position, int id) {
        // Uses the tree list when the activity has one and the music list otherwise, so one helper
        // serves both tabs.
        RecyclerView list = shop.findViewById(shop.findViewById(R.id.rvTreeShopItem) != null ? R.id.rvTreeShopItem : R.id.rvMusicShopItem);
        // Without a measure and layout pass the RecyclerView has bound no holders, so
        // findViewHolderForAdapterPosition would return null and the lookup below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Reads a TextView's text from the top layer, such as the unlock dialog's label, so it can be
     * compared with string resources.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) inTopLayer(activity, id)).getText().toString();
    }

    @Test
    public void treeShopUnlocksALockedTreeWithAWatchedAd() {
        ShopActivity shop = openShop(R.id.tvTreeShop);
        // Row 1 starts locked, and its tvNone badge is what the unlock must hide.
        assertEquals(View.VISIBLE, item(shop, 1, R.id.tvNone).getVisibility());
        click(item(shop, 1, R.id.clCardView));
        assertEquals(shop.getString(R.string.unlock), text(shop, R.id.tvUnlockTree));

        // The first attempt runs with no ad available. The loading view appears, and after 3
        // seconds it is removed and a failure toast is shown, with nothing unlocked.
        click(inTopLayer(shop, R.id.lnUnlockTree));
        assertNotNull(inTopLayer(shop, R.id.ivLoading));
        idleFor(Duration.ofSeconds(3));
        assertNull(inTopLayer(shop, R.id.ivLoading));
        assertEquals("加载失败，请重试！", latestToast());

        // With an ad available and closed as watched, one second is enough for unlockTreeAmount to
        // go from its default 0 to 1. The dialog label and the row badge update in the same time.
        BFYAdMethod.setAdAvailable(true);
        click(inTopLayer(shop, R.id.lnUnlockTree));
        BFYAdMethod.closeAd(true);
        idleFor(Duration.ofSeconds(1));
        assertEquals(1, SPUtils.getInstance().getInt("unlockTreeAmount", 0));
        assertEquals(shop.getString(R.string.have_this), text(shop, R.id.tvUnlockTree));
        assertEquals(View.GONE, item(shop, 1, R.id.tvNone).getVisibility());
    }

    @Test
    public void musicShopPlaysAPreviewAndUnlocksATrackWithAWatchedAd() {
        // Gives ShadowMediaPlayer a 60000 ms media entry for the raw failure resource. Without
        // media info for that source, the fragment's player could not prepare and play under
        // Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("android.resource://com.sydarex.pwc.hwbj4/raw/failure")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShopActivity shop = openShop(R.id.tvMusicShop);
        MusicShopFragment fragment = (MusicShopFragment) shop.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        assertEquals(View.VISIBLE, item(shop, 1, R.id.tvNone).getVisibility());
        click(item(shop, 1, R.id.clCardView));
        assertEquals(shop.getString(R.string.unlock), text(shop, R.id.tvUnlockMusic));
        // The play button toggles the preview: the first click starts it and the second stops it
        // playing, as the fragment's mediaPlayer field shows.
        click(inTopLayer(shop, R.id.ivPlay));
        assertTrue(fragment.mediaPlayer.isPlaying());
        click(inTopLayer(shop, R.id.ivPlay));
        assertFalse(fragment.mediaPlayer.isPlaying());

        BFYAdMethod.setAdAvailable(true);
        click(inTopLayer(shop, R.id.lnUnlockMusic));
        BFYAdMethod.closeAd(true);
        idleFor(Duration.ofSeconds(1));
        assertEquals(1, SPUtils.getInstance().getInt("unlockMusicAmount", 0));
        assertEquals(shop.getString(R.string.have_this), text(shop, R.id.tvUnlockMusic));
        assertEquals(View.GONE, item(shop, 1, R.id.tvNone).getVisibility());
    }

    @Test
    public void openShopsRefreshWhenTheTrialIsTakenFromTheShopOffer() {
        // Both shops are open before the trial, each from its own MainActivity. Passing therefore
        // shows that live activities react to the VIP change, not only shops created afterwards.
        ShopActivity music = openShop(R.id.tvMusicShop);
        ShopActivity tree = openShop(R.id.tvTreeShop);
        // The trial is taken from the tree shop's buy bar, while the music shop sits in the
        // background and must refresh too.
        click(tree.findViewById(R.id.clBuyVip));
        takeVipTrial(tree);
        for (ShopActivity shop : new ShopActivity[]{tree, music}) {
            assertEquals(View.GONE, shop.findViewById(R.id.clBuyVip).getVisibility());
            assertEquals(View.GONE, item(shop, 1, R.id.tvNone).getVisibility());
        }
    }

    @Test
    public void buyVipBarHidesOnceAllItemsButOneAreUnlocked() {
        // Unlocking rows 1 to 5 of six trees and rows 1 to 9 of ten tracks stores counts of 5 and
        // 9. The bar must then be gone, both in those shops and in shops opened later.
        BFYAdMethod.setAdAvailable(true);
        unlockAllButOne(openShop(R.id.tvTreeShop), 6, R.id.lnUnlockTree);
        unlockAllButOne(openShop(R.id.tvMusicShop), 10, R.id.lnUnlockMusic);
        assertEquals(5, SPUtils.getInstance().getInt("unlockTreeAmount", 0));
        assertEquals(9, SPUtils.getInstance().getInt("unlockMusicAmount", 0));
        assertEquals(View.GONE, openShop(R.id.tvTreeShop).findViewById(R.id.clBuyVip).getVisibility());
        assertEquals(View.GONE, openShop(R.id.tvMusicShop).findViewById(R.id.clBuyVip).getVisibility());
    }

    /**
     * Before each unlock the bar must still be visible; each pass unlocks row i through a watched
     * ad. With size 6 the loop runs for i = 1 to 5, leaving only row 0, which shows no lock
     * without VIP, so the bar must then be hidden.
     */
    private static void unlockAllButOne(ShopActivity shop, int size, int unlockId) {
        for (int i = 1; i < size; i++) {
            assertEquals(View.VISIBLE, shop.findViewById(R.id.clBuyVip).getVisibility());
            click(item(shop, i, R.id.clCardView));
            click(inTopLayer(shop, unlockId));
            BFYAdMethod.closeAd(true);
            idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.GONE, shop.findViewById(R.id.clBuyVip).getVisibility());
    }

    @Test
    public void unwatchedAdUnlocksNothing() {
        // An ad is available but closes as not watched. After 3 seconds each shop shows the
        // not-watched toast, row 1 stays locked, and both counters stay at 0.
        BFYAdMethod.setAdAvailable(true);
        for (int entry : new int[]{R.id.tvTreeShop, R.id.tvMusicShop}) {
            ShopActivity shop = openShop(entry);
            click(item(shop, 1, R.id.clCardView));
            click(inTopLayer(shop, entry == R.id.tvTreeShop ? R.id.lnUnlockTree : R.id.lnUnlockMusic));
            BFYAdMethod.closeAd(false);
            idleFor(Duration.ofSeconds(3));
            assertEquals("未看完，不能获取奖励！", latestToast());
            assertEquals(View.VISIBLE, item(shop, 1, R.id.tvNone).getVisibility());
        }
        assertEquals(0, SPUtils.getInstance().getInt("unlockTreeAmount", 0));
        assertEquals(0, SPUtils.getInstance().getInt("unlockMusicAmount", 0));
    }

    @Test
    public void leavingAShopWhileItsAdLoadsEndsTheWait() {
        for (int tab = 0; tab < 2; tab++) {
            // Builds ShopActivity directly with tab 0 for trees or tab 1 for music, the same
            // extras the main entries set in StartTest.
            ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("tab", tab)).setup();
            click(item(shop.get(), 1, R.id.clCardView));
            click(inTopLayer(shop.get(), tab == 0 ? R.id.lnUnlockTree : R.id.lnUnlockMusic));
            // The activity is destroyed while its ad is loading. The 3-second idle covers the load
            // time-out seen in the tree test, and no toast may appear for either tab.
            shop.pause().stop().destroy();
            idleFor(Duration.ofSeconds(3));
        }
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void locksShowOnlyWithoutVip() {
        // One MainActivity opens both shops, so a trial taken on it can be observed in both.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShopActivity[] shops = {openShop(main, R.id.tvTreeShop), openShop(main, R.id.tvMusicShop)};
        for (ShopActivity shop : shops) {
            // Without VIP only row 0 has no lock.
            assertEquals(View.GONE, item(shop, 0, R.id.tvNone).getVisibility());
            assertEquals(View.VISIBLE, item(shop, 1, R.id.tvNone).getVisibility());
        }
        click(main.findViewById(R.id.tvGetVip));
        takeVipTrial(main);
        for (ShopActivity shop : shops) {
            assertEquals(View.GONE, shop.findViewById(R.id.clBuyVip).getVisibility());
            // Six trees and ten tracks: every row from 1 upward must lose its lock.
            for (int i = 1; i < (shop == shops[0] ? 6 : 10); i++) {
                assertEquals(View.GONE, item(shop, i, R.id.tvNone).getVisibility());
            }
        }
        // For a VIP user the tree reads as owned, and pressing unlock starts no loading.
        click(item(shops[0], 1, R.id.clCardView));
        assertEquals(main.getString(R.string.have_this), text(shops[0], R.id.tvUnlockTree));
        click(inTopLayer(shops[0], R.id.lnUnlockTree));
        assertNull(inTopLayer(shops[0], R.id.ivLoading));
    }
}
