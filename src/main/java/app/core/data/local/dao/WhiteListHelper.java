/*
 * Keeps the white list in the SPUtils store named white_list, one entry per package name with the
 * app name as its value, so adding a package twice overwrites it.
 */
package app.core.data.local.dao;

import com.blankj.utilcode.util.SPUtils;

import app.core.data.local.model.AppItem;

/**
 * The white list: apps that may be opened during a focus, stored by package name.
 */
public class WhiteListHelper {
    private static SPUtils store() {
        return SPUtils.getInstance("white_list");
    }

    /**
     * Returns 1 when the package is stored and 0 otherwise, so a caller can read it as a count.
     */
    public static int getWhiteListCount(String packageName) {
        return store().contains(packageName) ? 1 : 0;
    }

    public static void addWhiteListApp(AppItem appItem) {
        store().put(appItem.getPackageName(), appItem.getAppName());
    }

    public static void deleteWhiteListApp(String packageName) {
        store().remove(packageName);
    }
}
