/*
 * Stores one finished or failed focus session in Realm, with plain getters and setters and no
 * logic. The tree, music and tag are kept as names next to an int icon and an int colour, so a
 * record keeps its display values without a lookup.
 */
package com.sydarex.pwc.hwbj4.bean;

import io.realm.RealmObject;

/**
 * One focus session: time is its length in minutes, timeStr its yyyy.MM.dd day.
 */
public class FocusResult extends RealmObject {
    private String treeType;
    private String musicType;
    private int musicIcon;
    private String tagName;
    private int tagColor;
    /**
     * The planned length is kept apart from time, so a record can hold both what was set and what
     * was done.
     */
    private long settingTime;
    private long startTime;
    private long endTime;
    private long time;
    private String timeStr;
    /**
     * Marks whether the session was completed or failed.
     */
    private boolean success;

    public String getTreeType() {
        return treeType;
    }

    public void setTreeType(String treeType) {
        this.treeType = treeType;
    }

    public String getMusicType() {
        return musicType;
    }

    public void setMusicType(String musicType) {
        this.musicType = musicType;
    }

    public int getMusicIcon() {
        return musicIcon;
    }

    public void setMusicIcon(int musicIcon) {
        this.musicIcon = musicIcon;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagColor() {
        return tagColor;
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
    }

    public long getSettingTime() {
        return settingTime;
    }

    public void setSettingTime(long settingTime) {
        this.settingTime = settingTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
