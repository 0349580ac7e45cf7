/*
 * Is used both as a Realm row (the default setting and the saved groups) and as an unmanaged
 * Parcelable extra. writeToParcel and the Parcel constructor must read and write the same five
 * fields in the same order.
 */
package com.sydarex.pwc.hwbj4.bean;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/**
 * A focus setting: the default one, the one of the last session, or a saved group (isMyGroup).
 */
public class FocusSettingBean extends RealmObject implements Parcelable {
    private String treeName;
    private String tagName;
    private String music;
    private long settingTime;
    private boolean isMyGroup;

    /**
     * Realm needs a public no-argument constructor. FocusSettingActivity also uses it to build
     * unmanaged copies.
     */
    public FocusSettingBean() {
    }

    /**
     * Reads three strings, a long and a byte, in exactly the order writeToParcel writes them.
     * Changing one side breaks the other.
     */
    protected FocusSettingBean(Parcel in) {
        treeName = in.readString();
        tagName = in.readString();
        music = in.readString();
        settingTime = in.readLong();
        // A boolean travels as a byte, 1 or 0, and any nonzero byte reads back as true.
        isMyGroup = in.readByte() != 0;
    }

    public static final Creator<FocusSettingBean> CREATOR = new Creator<FocusSettingBean>() {
        @Override
        public FocusSettingBean createFromParcel(Parcel in) {
            return new FocusSettingBean(in);
        }

        @Override
        public FocusSettingBean[] newArray(int size) {
            return new FocusSettingBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(treeName);
        dest.writeString(tagName);
        dest.writeString(music);
        dest.writeLong(settingTime);
        dest.writeByte((byte) (isMyGroup ? 1 : 0));
    }

    public String getTreeName() {
        return treeName;
    }

    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public long getSettingTime() {
        return settingTime;
    }

    public void setSettingTime(long settingTime) {
        this.settingTime = settingTime;
    }

    public boolean isMyGroup() {
        return isMyGroup;
    }

    public void setMyGroup(boolean myGroup) {
        isMyGroup = myGroup;
    }
}
