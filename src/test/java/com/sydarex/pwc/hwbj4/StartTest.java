/*
 * Checks start-up wiring: the launcher activity, the screen and tab extra each MainActivity entry
 * opens, and the records App.initData puts into the tree, music, tag and focus-setting Realm
 * stores. A second test drives the dialogs of MainActivity and ShopActivity with back presses and
 * outside touches. It confirms which dialogs stay open until a button is pressed.
 */
package com.sydarex.pwc.hwbj4;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sydarex.pwc.hwbj4.bean.FocusSettingBean;
import com.sydarex.pwc.hwbj4.bean.Music;
import com.sydarex.pwc.hwbj4.bean.TagItem;
import com.sydarex.pwc.hwbj4.bean.TreeImage;
import com.sydarex.pwc.hwbj4.bean.TreeItem;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void startOpensEachEntryAndSeedsStoresOnce() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(MainActivity.class.getName(), context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStarts(main, R.id.tvFocusSetting, FocusSettingActivity.class);
        assertStarts(main, R.id.tvStatistics, StatisticsActivity.class);
        assertStarts(main, R.id.tvWhiteList, WhiteListActivity.class);
        // Both shop entries open ShopActivity and differ only in the tab extra: 0 for trees, 1 for
        // music.
        assertEquals(0, assertStarts(main, R.id.tvTreeShop, ShopActivity.class));
        assertEquals(1, assertStarts(main, R.id.tvMusicShop, ShopActivity.class));
        // The get-VIP entry shows, within MainActivity, a layer that holds rtl_remove_ad.
        click(main.findViewById(R.id.tvGetVip));
        assertNotNull(inTopLayer(main, R.id.rtl_remove_ad));

        ((App) context).initData();
        // The counts are exact, so duplicate seeding would fail them; 24 images is six trees times
        // four images each.
        List<TreeItem> trees = Realm.getInstance(CommonUtil.getTreeRealmConfig()).where(TreeItem.class).findAll();
        assertEquals(6, trees.size());
        for (TreeItem tree : trees) {
            assertEquals(4, tree.getImages().size());
        }
        assertEquals(24, Realm.getInstance(CommonUtil.getTreeRealmConfig()).where(TreeImage.class).findAll().size());
        List<Music> tracks = Realm.getInstance(CommonUtil.getMusicRealmConfig()).where(Music.class).findAll();
        assertEquals(10, tracks.size());
        // Tracks must come back in the order of Constants.MUSIC_PIC, and tags in the order of
        // TAG_NAME and TAG_COLOR, so seeding order is checked as well as content.
        for (int i = 0; i < tracks.size(); i++) {
            assertEquals(Constants.MUSIC_PIC[i], tracks.get(i).getIcon());
        }
        List<TagItem> tags = Realm.getInstance(CommonUtil.getTagRealmConfig()).where(TagItem.class).findAll();
        assertEquals(9, tags.size());
        for (int i = 0; i < tags.size(); i++) {
            assertEquals(Constants.TAG_NAME[i], tags.get(i).getName());
            assertEquals(Constants.TAG_COLOR[i], tags.get(i).getColorRes());
        }
        List<FocusSettingBean> settings = Realm.getInstance(CommonUtil.getFocusSettingRealmConfig()).where(FocusSettingBean.class).findAll();
        assertEquals(1, settings.size());
        assertFalse(settings.get(0).isMyGroup());
    }

    @Test
    public void dialogsDismissOnBackOrOutsideOnlyWhenFlagged() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Turning on the usage switch shows a permission dialog that neither back nor an outside
        // touch may close. Only tvKnow closes it; it opens the usage-access settings and leaves
        // the switch on.
        main.swUseBar.setChecked(true);
        assertNotNull(inTopLayer(main, R.id.tvKnow));
        back(main);
        touchOutside(main);
        assertNotNull(inTopLayer(main, R.id.tvKnow));
        click(inTopLayer(main, R.id.tvKnow));
        assertNull(inTopLayer(main, R.id.tvKnow));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.swUseBar.isChecked());

        // The one-second idle passes the tap guard before the next switch. VipTrialTest shows a
        // tap that comes right after another being dropped until 500 ms have passed.
        idleFor(Duration.ofSeconds(1));
        // The overlay switch's dialog also ignores back and outside touches; tvRefuse closes it
        // and turns the switch back off.
        main.swWindowsBar.setChecked(true);
        back(main);
        touchOutside(main);
        click(inTopLayer(main, R.id.tvRefuse));
        assertNull(inTopLayer(main, R.id.tvRefuse));
        assertFalse(main.swWindowsBar.isChecked());

        // Unlike the permission dialogs, the tree unlock dialog closes on back and on an outside
        // touch.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        openTreeDialog(shop);
        back(shop);
        assertNull(inTopLayer(shop, R.id.lnUnlockTree));
        openTreeDialog(shop);
        touchOutside(shop);
        assertNull(inTopLayer(shop, R.id.lnUnlockTree));
    }

    /**
     * Clicks an entry and checks the component of the next started intent, then returns its tab
     * extra, or -1 when none was set.
     */
    private static int assertStarts(MainActivity main, int entry, Class<?> screen) {
        click(main.findViewById(entry));
        android.content.Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started.getIntExtra("tab", -1);
    }

    private static void openTreeDialog(ShopActivity shop) {
        // Opens the dialog from row 0 and confirms it is shown, so a later null lookup means it
        // really closed.
        RecyclerView list = shop.findViewById(R.id.rvTreeShopItem);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        assertNotNull(inTopLayer(shop, R.id.lnUnlockTree));
    }

    private static void back(Activity activity) {
        idleFor(Duration.ofSeconds(1)); // the layer is laid out, as on screen before a key press
        // Activity handles back on the key-up that follows a tracked key-down, so both events are
        // sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(Duration.ZERO);
        // Back must be consumed by the dialog; the activity itself must not start finishing.
        assertFalse(activity.isFinishing());
    }

    private static void touchOutside(Activity activity) {
        // The last child of the content frame is taken as the area outside the dialog, and
        // clicking it stands for an outside tap.
        ViewGroup content = activity.findViewById(android.R.id.content);
        click(content.getChildAt(content.getChildCount() - 1));
    }
}
