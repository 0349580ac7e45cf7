// Stand-in for the ad/config SDK's preference helper: real preferences via utilcode SPUtils.
package com.bafenyi.zh.bafenyilib.util;

import com.blankj.utilcode.util.SPUtils;

public class PreferenceUtil {
    private static SPUtils sp() {
        return SPUtils.getInstance("bfy_preference");
    }

    public static void put(String key, long v) {
        sp().put(key, v);
    }

    public static void put(String key, boolean v) {
        sp().put(key, v);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }
}
