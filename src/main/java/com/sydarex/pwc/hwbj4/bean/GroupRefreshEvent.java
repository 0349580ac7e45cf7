/*
 * Among the shown screens, only FocusSettingActivity subscribes, and it ignores false.
 */
package com.sydarex.pwc.hwbj4.bean;

/**
 * refresh is true when a group was added, so the group list reloads.
 */
public class GroupRefreshEvent {
    public boolean refresh;

    public GroupRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }
}
