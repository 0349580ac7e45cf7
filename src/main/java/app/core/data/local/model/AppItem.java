/*
 * Holds an app's display label and package name, as built by WhiteListActivity and stored by
 * WhiteListHelper.
 */
package app.core.data.local.model;

public class AppItem {
    private String appName;
    private String packageName;

    public AppItem(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
