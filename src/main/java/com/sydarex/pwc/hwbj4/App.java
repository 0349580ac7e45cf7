/*
 * Prepares the process on start. It initialises the utility library and Realm, seeds four Realm
 * stores on first run, and then asks DemoHelper2 for device ids, only logging the answer or the
 * failure. Seeding is all-or-nothing on one check: the trees, tracks, tags and default setting are
 * written only when the tree store is empty, and each store gets its own transaction.
 */
package com.sydarex.pwc.hwbj4;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.sydarex.pwc.hwbj4.bean.FocusSettingBean;
import com.sydarex.pwc.hwbj4.bean.Music;
import com.sydarex.pwc.hwbj4.bean.TagItem;
import com.sydarex.pwc.hwbj4.bean.TreeImage;
import com.sydarex.pwc.hwbj4.bean.TreeItem;
import com.sydarex.pwc.hwbj4.util.CommonUtil;
import com.sydarex.pwc.hwbj4.util.Constants;
import com.sydarex.pwc.hwbj4.util.DemoHelper2;

import io.realm.Realm;

public class App extends Application {
    public static final String TAG = "App";
    /**
     * TREE_NAMES and TREE_KEYS are parallel, so entry i of one belongs with entry i of the other.
     * They must stay the same length and order.
     */
    private static final String[] TREE_NAMES = {"橡树", "松树", "樱花", "枫树", "竹子", "仙人掌"};
    private static final String[] TREE_KEYS = {"oak", "pine", "sakura", "maple", "bamboo", "cactus"};
    /**
     * Its index is also used on Constants.MUSIC_PIC, so that array needs at least as many entries,
     * ten here.
     */
    private static final String[] MUSIC_NAMES = {"森林", "雨声", "海浪", "篝火", "鸟鸣", "溪流", "咖啡馆", "风声", "雷雨", "钢琴"};
    private static final String MUSIC_URL = "android.resource://com.sydarex.pwc.hwbj4/raw/failure";

    @Override
    public void onCreate() {
        super.onCreate();
        // Both inits must run before initData, which opens Realm instances and relies on the
        // utility library.
        Utils.init(this);
        Realm.init(this);
        initData();
        Log.i(TAG, "app started");
        new DemoHelper2(new DemoHelper2.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(@NonNull String ids) {
                Log.i(TAG, "oaid: " + ids);
            }

            @Override
            public void OnFaild(@NonNull String msg) {
                Log.i(TAG, "oaid failed: " + msg);
            }
        }).getDeviceIds(this);
    }

    /**
     * Fills the stores on first start: the trees (the first free), the tracks (the first free),
     * the tags and the default focus setting.
     */
    void initData() {
        Realm treeRealm = Realm.getInstance(CommonUtil.getTreeRealmConfig());
        // Only the tree store is checked, so an existing tree means no store is seeded again.
        if (!treeRealm.where(TreeItem.class).findAll().isEmpty()) {
            return;
        }
        treeRealm.executeTransaction(realm -> {
            for (int i = 0; i < TREE_NAMES.length; i++) {
                TreeItem tree = realm.createObject(TreeItem.class);
                tree.setName(TREE_NAMES[i]);
                tree.setImageUrl("http://assets.example/trees/tree_" + TREE_KEYS[i] + ".png");
                tree.setBannerImage("http://assets.example/images/tree_" + TREE_KEYS[i] + ".png");
                // Only index 0, the first tree, starts unlocked.
                tree.setLock(i > 0);
                // Each tree gets four stage images. Stages 0 to 2 are built from the key, for
                // example oak at stage 1 gives tree_oak_1.png, and stage 3 reuses the tree's main
                // image.
                for (int stage = 0; stage < 4; stage++) {
                    TreeImage image = realm.createObject(TreeImage.class);
                    image.setImage(stage < 3 ? "http://assets.example/trees/tree_" + TREE_KEYS[i] + "_" + stage + ".png" : tree.getImageUrl());
                    tree.getImages().add(image);
                }
            }
        });
        Realm.getInstance(CommonUtil.getMusicRealmConfig()).executeTransaction(realm -> {
            for (int i = 0; i < MUSIC_NAMES.length; i++) {
                Music music = realm.createObject(Music.class);
                music.setName(MUSIC_NAMES[i]);
                music.setMusicUrl(MUSIC_URL);
                music.setIcon(Constants.MUSIC_PIC[i]);
                music.setImageUrl("http://images.example/music/music_" + i + ".png");
                music.setBannerImage("http://assets.example/images/music_" + i + ".png");
                // As with trees, only the first track starts unlocked.
                music.setLock(i > 0);
            }
        });
        Realm.getInstance(CommonUtil.getTagRealmConfig()).executeTransaction(realm -> {
            // TAG_NAME and TAG_COLOR are read at the same index, so they must be the same length.
            for (int i = 0; i < Constants.TAG_NAME.length; i++) {
                TagItem tag = realm.createObject(TagItem.class);
                tag.setName(Constants.TAG_NAME[i]);
                tag.setColorRes(Constants.TAG_COLOR[i]);
            }
        });
        // The default setting takes the first tree, tag and track and 25 minutes. It leaves
        // isMyGroup false, so it never appears in the group list.
        Realm.getInstance(CommonUtil.getFocusSettingRealmConfig()).executeTransaction(realm -> {
            FocusSettingBean setting = realm.createObject(FocusSettingBean.class);
            setting.setTreeName(TREE_NAMES[0]);
            setting.setTagName(Constants.TAG_NAME[0]);
            setting.setMusic(MUSIC_NAMES[0]);
            setting.setSettingTime(25);
        });
    }
}
