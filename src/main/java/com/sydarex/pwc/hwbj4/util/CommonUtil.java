/*
 * Static helpers shared across screens: the VIP trial check, the Realm configuration of each of
 * the five stores, and two helpers over stored trees and focus records. Each config call builds a
 * new configuration that names the same file, so every caller opening a store reaches the same
 * database.
 */
package com.sydarex.pwc.hwbj4.util;

import android.widget.ImageView;

import com.bafenyi.zh.bafenyilib.util.PreferenceUtil;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.sydarex.pwc.hwbj4.bean.FocusResult;
import com.sydarex.pwc.hwbj4.bean.TreeItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtil {
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604800000 ms; the 7L keeps the product in long arithmetic.
     */
    private static final long VIP_DAYS_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * The VIP trial lasts seven days from its grant time ("is_vip_time").
     */
    public static boolean getVip() {
        long vipTime = PreferenceUtil.getLong("is_vip_time", 0);
        long passed = System.currentTimeMillis() - vipTime;
        // A time of 0 means never granted, and a negative passed (clock set back before the grant)
        // also counts as no VIP. Example: a grant three days ago gives passed ≈ 259200000, under
        // the limit, so true.
        return vipTime > 0 && passed >= 0 && passed < VIP_DAYS_MILLIS;
    }

    public static RealmConfiguration getFocusSettingRealmConfig() {
        return new RealmConfiguration.Builder().name("focus_setting.realm").build();
    }

    public static RealmConfiguration getFocusResultRealmConfig() {
        return new RealmConfiguration.Builder().name("focus_result.realm").build();
    }

    public static RealmConfiguration getTreeRealmConfig() {
        return new RealmConfiguration.Builder().name("tree.realm").build();
    }

    public static RealmConfiguration getMusicRealmConfig() {
        return new RealmConfiguration.Builder().name("music.realm").build();
    }

    public static RealmConfiguration getTagRealmConfig() {
        return new RealmConfiguration.Builder().name("tag.realm").build();
    }

    /**
     * Shows the grown tree of that name in a dialog's picture.
     */
    public static void getDialogPic(String treeName, ImageView imageView) {
        // The query names the Realm field name; with no match the ImageView keeps what it showed.
        TreeItem tree = Realm.getInstance(getTreeRealmConfig()).where(TreeItem.class).equalTo("name", treeName).findFirst();
        if (tree != null) {
            Glide.with(imageView).load(tree.getImageUrl()).into(imageView);
        }
    }

    /**
     * The tree planted most often in these records; the first one reached wins a tie.
     */
    public static String getMostTreeName(List<FocusResult> results) {
        Map<String, Integer> counts = new HashMap<>();
        String most = null;
        for (FocusResult result : results) {
            int count = counts.containsKey(result.getTreeType()) ? counts.get(result.getTreeType()) + 1 : 1;
            counts.put(result.getTreeType(), count);
            // Example: trees A, B, B. A counts 1 and becomes most; B's first 1 does not beat 1,
            // its 2 does, so B is returned. An empty list returns null.
            if (most == null || count > counts.get(most)) {
                most = result.getTreeType();
            }
        }
        return most;
    }

    public static void setDate(String date) {
        SPUtils.getInstance().put("vip_date", date);
    }
}
